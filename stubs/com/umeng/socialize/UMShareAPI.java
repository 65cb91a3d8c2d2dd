// Stand-in for Umeng share's UMShareAPI (not served here). No platform server is reached:
// isInstall asks the package manager for the platform's app; sign-in completes on the main thread
// with a stand-in account (an id and a name, no token), or reports an error when the app is
// missing; a canceled activity result reaches the pending listener's onCancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;

    private final Context context;
    private UMAuthListener pending;
    private SHARE_MEDIA pendingPlatform;
    private int pendingAction;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isAppInstalled(activity, platform);
    }

    static boolean isAppInstalled(Context context, SHARE_MEDIA platform) {
        try {
            context.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(activity, platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(activity, platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results are ignored: the answer comes from answer(), not from the platform's
        // activity as in the real SDK.
        if (pending != null && resultCode == Activity.RESULT_CANCELED) {
            UMAuthListener listener = pending;
            pending = null;
            listener.onCancel(pendingPlatform, pendingAction);
        }
    }

    private void answer(Activity activity, final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final boolean installed = isAppInstalled(activity, platform);
        pending = listener;
        pendingPlatform = platform;
        pendingAction = action;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pending != listener) {
                    return;
                }
                pending = null;
                if (!installed) {
                    listener.onError(platform, action, new IllegalStateException(platform + " app is not installed"));
                    return;
                }
                // Only uid, openid and unionid are set (plus nickname and an empty headimgurl for
                // profiles), built from the platform name, where the real SDK returns the
                // platform's values.
                Map<String, String> data = new HashMap<>();
                data.put("uid", "stand-in-" + platform.name().toLowerCase());
                data.put("openid", "stand-in-" + platform.name().toLowerCase());
                data.put("unionid", "stand-in-" + platform.name().toLowerCase());
                if (action == UMAuthListener.ACTION_GET_PROFILE) {
                    data.put("nickname", platform.name() + " stand-in");
                    data.put("headimgurl", "");
                }
                listener.onComplete(platform, action, data);
            }
        });
    }
}
