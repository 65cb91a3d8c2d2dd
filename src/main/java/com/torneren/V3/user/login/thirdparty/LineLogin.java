/*
 * LINE login through the SDK's login activity. The app id is read from manifest metadata into a
 * static field. login starts the SDK intent for result with a fixed request code. onActivityResult
 * turns the returned result into the common profile map, a cancel, or an error for the listener.
 * Without a positive app id, login returns at once and no callback is made.
 */
package com.torneren.V3.user.login.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.torneren.V3.util.DeviceInfoUtils;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.HashMap;
import java.util.Map;

/**
 * @desp Line登录
 */

public class LineLogin extends SocialLoginBase {

    /**
     * onActivityResult acts only on this code and ignores all others.
     */
    private static final int REQUEST_CODE = 1000;

    private static String appId;

    public static void initAppId(Context context) {
        // Zero or a negative value leaves appId unset, so both login methods return without doing
        // anything.
        int id = DeviceInfoUtils.getMetaDataInt(context, "LINE_APPID");
        if (id > 0) {
            appId = String.valueOf(id);
        }
    }

    public LineLogin() {

    }

    public void login(Activity activity) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        // Failures while building or starting the intent are only printed; the listener is not
        // told.
        try {
            Intent intent = LineLoginApi.getLoginIntent(activity, appId);
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login(Fragment activity) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        try {
            Intent intent = LineLoginApi.getLoginIntent(activity.getContext(), appId);
             activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                switch (result.getResponseCode()) {
                    case SUCCESS:
                        handleResult(result);
                        break;
                    case CANCEL:
                        // Login canceled by user.
                        onLoginCancel();
                        break;
                    default:
                        // Login failed due to other error.
                        onLoginError(result.getErrorData().toString());
                        break;
                }
                break;
        }
    }

    private void handleResult(LineLoginResult result) {
        LineProfile profile = result.getLineProfile();
        if (profile != null) {
            Map<String, String> map = new HashMap<>();
            map.put("from", String.valueOf(FROM_LINE));
            map.put("userid", profile.getUserId());
            map.put("name", profile.getDisplayName());
            // Gender is sent empty because it is not read from the LINE profile; headimg is added
            // only when a picture URL exists.
            map.put("gender", "");
            if (profile.getPictureUrl() != null) {
                map.put("headimg", profile.getPictureUrl().toString());
            }
            onLoginSuccess(map);
        } else {
            // No profile is reported as an error with an empty message.
            onLoginError("");
        }
    }
}
