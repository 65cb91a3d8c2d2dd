// Stand-in for Twitter Kit's TwitterCore (not served here): hands out an API client per session.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;

    public static synchronized TwitterCore getInstance() {
        Twitter.getConfig();
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
