// Stand-in for the LINE SDK's LineLoginApi (not served here). The login intent opens
// LineAuthenticationActivity, which signs in a stand-in account (an id and a name, no token);
// a result without data (the activity canceled) reads as CANCEL.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    static final String EXTRA_CHANNEL_ID = "linesdk.channel_id";
    static final String EXTRA_USER_ID = "linesdk.user_id";
    static final String EXTRA_DISPLAY_NAME = "linesdk.display_name";

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(context, LineAuthenticationActivity.class).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, LineApiError.DEFAULT);
        }
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        if (TextUtils.isEmpty(userId)) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError("no profile in the result"));
        }
        LineProfile profile = new LineProfile(userId, intent.getStringExtra(EXTRA_DISPLAY_NAME), null);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, null);
    }
}
