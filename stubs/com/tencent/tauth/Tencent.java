// Stand-in for the QQ SDK's Tencent client (not served here). No QQ app or server is reached: a
// share with a type and something to show (a link or an image) completes, one without fails,
// each reported to the listener on the main thread; results from activities go to the listener
// as the same outcome (OK: complete, canceled: cancel).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;

import org.json.JSONObject;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        boolean hasContent = params.containsKey(QQShare.SHARE_TO_QQ_TARGET_URL)
                || params.containsKey(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL)
                || params.containsKey(QQShare.SHARE_TO_QQ_IMAGE_URL);
        report(params.containsKey(QQShare.SHARE_TO_QQ_KEY_TYPE) && hasContent, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        report(params.containsKey(QzoneShare.SHARE_TO_QQ_KEY_TYPE)
                && params.containsKey(QzoneShare.SHARE_TO_QZONE_TARGET_URL), listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(new JSONObject());
        } else {
            listener.onCancel();
        }
        return true;
    }

    private static void report(final boolean ok, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onComplete(new JSONObject());
                } else {
                    listener.onError(new UiError(-6, "share parameters incomplete", null));
                }
            }
        });
    }
}
