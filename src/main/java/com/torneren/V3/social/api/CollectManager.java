/*
 * Sends a collect request for an item through one shared manager. collect cancels any pending
 * background task and starts a new one. The new task puts sid and status in the query string and
 * calls the API off the main thread. Back on the main thread, it shows the server's message as a
 * toast and notifies the registered callback when the code is 0. The task and listener are fields
 * of the singleton, so every caller shares them, and the listener must be set before the result
 * arrives for the callback to fire.
 */
package com.torneren.V3.social.api;

import android.os.AsyncTask;

import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;

/**
 * 描述: 收藏
 */
public class CollectManager {

    private static final String serviceName = "host_share";

    private static CollectManager instance;

    private CollectTask task;
    private CollectCallback listener;

    /**
     * Once the instance exists, the fast path returns it without locking; otherwise the class lock
     * lets only one caller construct it when two threads arrive together.
     */
    public static CollectManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (CollectManager.class) {
            if (instance == null) {
                instance = new CollectManager();
            }
        }
        return instance;
    }

    public void setListener(CollectCallback listener) {
        this.listener = listener;
    }

    /**
     * @param params 0--sid,1--status
     */
    public void collect(Integer... params) {
        // Cancelling the pending task means its onPostExecute is not run, so only the latest
        // request can show a toast or reach the listener.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        task = new CollectTask();
        AsyncTaskUtils.execute(task, params);
    }


    public interface CollectCallback {
        void onCollected();
    }

    private class CollectTask extends AsyncTask<Integer, Integer, HttpResult> {

        @Override
        protected HttpResult doInBackground(Integer... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            handleResult(result);
        }

        protected HttpResult doRequest(Integer... params) {
            // With fewer than two values no request is sent, and the null result makes
            // handleResult show nothing and skip the callback.
            if (params != null && params.length >= 2) {
                return requestCollect(params);
            }
            return null;
        }

        protected void handleResult(HttpResult result) {
            super.onPostExecute(result);
            boolean successful = result != null && result.getCode() == 0;
            // The message is shown on failure too; the second argument marks it as a success only
            // when the code is 0.
            if (result != null && !StringUtils.isEmpty(result.getMsg())) {
                TopToast.showMessage(result.getMsg(), successful);
            }
            if (successful && listener != null) {
                listener.onCollected();
            }
        }
    }

    private static HttpResult requestCollect(Integer... params) {
        String sid = String.valueOf(params[0]);
        String status = String.valueOf(params[1]);
        // For params (42, 1) the path becomes /mix/collect?sid=42&status=1.
        String url = "/mix/collect?sid=" + sid + "&status=" + status;
        return ApiRequester.getInstance().requestApi(serviceName, url);
    }
}
