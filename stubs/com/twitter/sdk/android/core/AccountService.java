// Stand-in for Twitter Kit's AccountService (not served here): verifyCredentials answers with the
// session's own account (id and name, no picture), delivered on the main thread.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;

public class AccountService {
    private final TwitterSession session;

    AccountService(TwitterSession session) {
        this.session = session;
    }

    /**
     * All three flags are ignored and no request is sent, whereas Twitter Kit asks the Twitter API
     * for the account.
     */
    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new UserCall(session);
    }

    private static class UserCall implements Call<User> {
        private final TwitterSession session;
        private boolean executed;
        private boolean canceled;

        UserCall(TwitterSession session) {
            this.session = session;
        }

        /**
         * Retrofit calls throw IllegalStateException when executed twice, but this one has no such
         * check.
         */
        @Override
        public Response<User> execute() throws IOException {
            executed = true;
            User user = new User();
            user.id = session.getUserId();
            user.idStr = String.valueOf(session.getUserId());
            user.name = session.getUserName();
            user.screenName = session.getUserName();
            return Response.success(user);
        }

        @Override
        public void enqueue(final retrofit2.Callback<User> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        callback.onFailure(UserCall.this, new IOException("Canceled"));
                        return;
                    }
                    try {
                        callback.onResponse(UserCall.this, execute());
                    } catch (IOException e) {
                        callback.onFailure(UserCall.this, e);
                    }
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new UserCall(session);
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.invalid/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
