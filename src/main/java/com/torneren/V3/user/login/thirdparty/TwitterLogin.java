/*
 * Twitter login through the SDK auth client, kept as a lazily created singleton. init configures
 * the SDK with the key and secret from manifest metadata. login authorizes through the given
 * activity, and the host passes onActivityResult in so the auth client can finish. The resulting
 * session drives a verify-credentials call, and the returned user is mapped into the common
 * profile map for the listener. clearListener drops the client and both callbacks, so the next
 * login rebuilds them.
 */
package com.torneren.V3.user.login.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torneren.V3.util.DeviceInfoUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * @desp 推特登录
 */

public class TwitterLogin extends SocialLoginBase {
    private static TwitterLogin INSTANCE;

    public static TwitterLogin getInstance() {
        if (INSTANCE == null) {
            synchronized (TwitterLogin.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TwitterLogin();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        String twitterKey = DeviceInfoUtils.getMetaDataString(context,"TWITTER_KEY");
        String twitterSecret = DeviceInfoUtils.getMetaDataString(context, "TWITTER_SECRET");
        // The auth config takes the metadata key and secret as read; logging is set to debug level
        // and SDK debug mode is on.
        TwitterConfig config = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(twitterKey, twitterSecret))
                .debug(true)
                .build();
        Twitter.initialize(config);
    }

    private TwitterAuthClient authClient;

    private TwitterLoginCallback loginCallback;
    private TwitterProfileCallback profileCallback;

    private TwitterLogin() {
        // Built here and rebuilt in login if clearListener has nulled it.
        loginCallback = new TwitterLoginCallback();
    }

    /**
     * 登录
     *
     */

    public void login(Activity activity) {
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }

        if (loginCallback == null) {
            loginCallback = new TwitterLoginCallback();
        }

        authClient.authorize(activity, loginCallback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null before any login or after clearListener, in which case the result is ignored.
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void clearListener() {
        super.clearListener();

        authClient = null;
        loginCallback = null;
        profileCallback = null;
    }

    /**
     * 登录成功，获取用户信息
     *
     */
    private void fetchProfile(TwitterSession session) {
        // The flags are includeEntities true, skipStatus true, includeEmail false, so no email is
        // requested.
        Call<User> call = TwitterCore.getInstance().getApiClient(session).getAccountService().verifyCredentials(true, true, false);
        // One profile callback is reused across fetches until clearListener drops it.
        if (profileCallback == null) {
            profileCallback = new TwitterProfileCallback();
        }
        call.enqueue(profileCallback);
    }

    private Map<String, String> parseUser(User user) {
        Map<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(FROM_TWITTER));
        map.put("userid", user.idStr);
        map.put("name", user.name);
        // headimg comes from profileImageUrl, and gender is sent empty.
        map.put("headimg", user.profileImageUrl);
        map.put("gender", "");
        return map;
    }

    private class TwitterLoginCallback extends Callback<TwitterSession> {

        @Override
        public void success(Result<TwitterSession> result) {
            // A null result is reported as an error with an empty message instead of fetching a
            // profile.
            if (result != null) {
                TwitterSession session = result.data;
                fetchProfile(session);
            } else {
                onLoginError("");
            }
        }

        @Override
        public void failure(TwitterException exception) {
            onLoginError(exception.getMessage());
        }
    }

    private class TwitterProfileCallback extends Callback<User> {
        @Override
        public void success(Result<User> result) {
            // A missing result or user is reported as an error with an empty message.
            if (result != null && result.data != null) {
                onLoginSuccess(parseUser(result.data));
            } else {
                onLoginError("");
            }
        }

        @Override
        public void failure(TwitterException e) {
            onLoginError(e.getMessage());
        }
    }

}
