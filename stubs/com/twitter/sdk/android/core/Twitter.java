// Stand-in for Twitter Kit's Twitter (not served here): holds the config from initialize.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    static TwitterConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return config;
    }
}
