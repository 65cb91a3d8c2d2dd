// Stand-in for Twitter Kit's TwitterApiClient (not served here): no Twitter server is reached; the
// account service answers from the session.
package com.twitter.sdk.android.core;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService(session);
    }
}
