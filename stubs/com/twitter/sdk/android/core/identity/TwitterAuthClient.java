// Stand-in for Twitter Kit's TwitterAuthClient (not served here). No Twitter sign-in page exists
// here: authorize completes on the main thread with a stand-in session (an id and a name, no
// token); without Twitter.initialize it fails as the SDK does.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final long STAND_IN_USER_ID = 1L;
    public static final String STAND_IN_USER_NAME = "Twitter stand-in";

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    TwitterCore.getInstance();
                } catch (IllegalStateException e) {
                    callback.failure(new TwitterException(e.getMessage()));
                    return;
                }
                callback.success(new Result<>(new TwitterSession(STAND_IN_USER_ID, STAND_IN_USER_NAME), null));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
