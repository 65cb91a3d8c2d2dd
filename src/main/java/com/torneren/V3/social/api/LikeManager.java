/*
 * Sets the like status of a target through one shared manager. like cancels any pending task and
 * starts a new one. Off the main thread, the task posts bid, tid, a fixed from value and the like
 * flag as a form. On the main thread, it calls the registered callback only if the response code
 * is 0. Nothing is shown to the user on either outcome. The task and listener are fields of the
 * singleton, so all callers share them, and a later setListener replaces the earlier one.
 */
package com.torneren.V3.social.api;

import android.os.AsyncTask;

import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.helper.ListFactory;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LikeManager {

    private static final String serviceName = "host_share";

    private static LikeManager instance;

    private LikeTask task;
    private LikeCallback listener;

    /**
     * Once the instance exists, the fast path returns it without locking; otherwise the class lock
     * lets only one caller construct it.
     */
    public static LikeManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (LikeManager.class) {
            if (instance == null) {
                instance = new LikeManager();
            }
        }
        return instance;
    }

    public void setListener(LikeCallback listener) {
        this.listener = listener;
    }

    /**
     * @param params 0--bid,1--tid,2--like
     */
    public void like(Integer... params) {
        // Cancelling the older task keeps its result from reaching the listener, so quick repeated
        // calls report only the last request.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        task = new LikeTask();
        AsyncTaskUtils.execute(task, params);
    }

    private HttpResult requestLike(Integer... params) {
        String bid = String.valueOf(params[0]);
        String tid = String.valueOf(params[1]);
        // from is always sent as "0"; callers have no way to change it.
        String from = "0";
        String like = String.valueOf(params[2]);
        String url = "/like/set_status";
        // Fields are posted in the order bid, tid, from, like; for params (1, 42, 1) that is
        // bid=1, tid=42, from=0, like=1.
        List<NameValuePair> values = ListFactory.newArrayList();
        values.add(new BasicNameValuePair("bid", bid));
        values.add(new BasicNameValuePair("tid", tid));
        values.add(new BasicNameValuePair("from", from));
        values.add(new BasicNameValuePair("like", like));
        return ApiRequester.getInstance().postForm(serviceName, url, values);
    }

    public interface LikeCallback {
        void onLiked();
    }

    private class LikeTask extends AsyncTask<Integer, Integer, HttpResult> {

        @Override
        protected HttpResult doInBackground(Integer... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            handleResult(result);
        }

        protected HttpResult doRequest(Integer... params) {
            // Three values are required because requestLike reads indexes 0 to 2; shorter or null
            // input yields null and no callback.
            if (params == null || params.length < 3) {
                return null;
            }
            return requestLike(params);
        }

        protected void handleResult(HttpResult result) {
            super.onPostExecute(result);
            boolean successful = result != null && result.getCode() == 0;
            if (successful && listener != null) {
                listener.onLiked();
            }
        }
    }

}
