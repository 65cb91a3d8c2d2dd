/*
 * Sends follow and unfollow requests one at a time through a single shared FollowHelper and an
 * AsyncTask. A call is refused with a toast while the static requesting flag is set. Otherwise the
 * call sets the flag, replaces any previous task and runs a new FollowTask. The task notifies the
 * listener before starting, fetches /mix/follow in the background, shows a toast from the server
 * message or a default string, and then hands off to onFollowResult. onFollowResult reads
 * "relation" from the response data, calls the listener, and only then clears the flag.
 */
package com.torneren.V3.user.relation;

import android.os.AsyncTask;

import com.torneren.V3.R;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class FollowHelper {

    private static FollowHelper instance;

    /**
     * Created lazily; the null check is repeated inside the class lock so only one instance is
     * made there.
     */
    public static FollowHelper getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (FollowHelper.class) {
            if (instance == null) {
                instance = new FollowHelper();
            }
        }
        return instance;
    }

    /**
     * One listener shared by every request. followWithListener replaces it, and the replacement
     * also receives the results of later follow calls.
     */
    private FollowListener listener;

    public void setListener(FollowListener listener) {
        this.listener = listener;
    }

    private FollowTask currentTask;

    /**
     * 调用接口请求关注/取消关注操作
     */
    public synchronized void follow(String uin, String status) {
        // While a request is in flight the call only shows a toast; the running task and the
        // listener are left untouched.
        if (requesting) {
            TopToast.showMessageRes(R.string.user_attention_wait, false);
            return;
        }
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        // Set before the task starts, so a second call arriving before the result is handled is
        // refused.
        requesting = true;
        currentTask = new FollowTask();
        AsyncTaskUtils.execute(currentTask, new String[]{uin, status});
    }

    // set while a follow request is running, cleared once its result is handled
    private static boolean requesting = false;

    public synchronized void followWithListener(String uin, String status, FollowListener listener) {
        if (requesting) {
            TopToast.showMessageRes(R.string.user_attention_wait, false);
            return;
        }
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        requesting = true;
        // Replaces the shared listener before the task starts, so its onPreExecute receives this
        // request's callback.
        this.listener = listener;
        currentTask = new FollowTask();
        AsyncTaskUtils.execute(currentTask, new String[]{uin, status});
    }

    private class FollowTask extends AsyncTask<String, Void, HttpResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onPreExecute();
            }
        }

        @Override
        protected HttpResult doInBackground(String... params) {
            return request(params);
        }

        protected HttpResult request(String... params) {
            // Expects {uin, status}; fewer items give a null result, which is handled as a
            // failure.
            if (params != null && params.length >= 2) {
                return requestFollow(params[0], params[1]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            handleResult(result);
        }

        protected void handleResult(HttpResult result) {
            super.onPostExecute(result);
            // Success requires a non-null result with code 0. A non-empty server message is
            // preferred over the default strings.
            boolean success = result != null && result.getCode() == 0;
            String msg = result == null ? null : result.getMsg();
            if (StringUtils.isEmpty(msg)) {
                TopToast.showMessageRes(success ? R.string.user_attention_success : R.string.user_attention_fail, success);
            } else {
                TopToast.showMessage(msg, success);
            }
            // A null result yields "", which leaves relation at 0.
            String data = result == null ? "" : result.getData();

            onFollowResult(success, data);
        }
    }

    private static final String shareHost = "host_share";

    private HttpResult requestFollow(String uin, String status) {
        // uin and status are appended unencoded.
        StringBuilder builder = new StringBuilder("/mix/follow?uin=");
        builder.append(uin)
                .append("&status=")
                .append(status);
        return ApiRequester.getInstance().requestApi(shareHost, builder.toString());
    }

    private void onFollowResult(boolean success, String data) {
        // Relation stays 0 when the data is empty, does not parse to an object, or lacks the
        // "relation" key.
        int relation = 0;
        if (!StringUtils.isEmpty(data)) {
            JSONObject object = JSON.parseObject(data);
            if (object != null && object.containsKey("relation")) {
                relation = object.getIntValue("relation");
            }
        }

        if (listener != null) {
            listener.onResult(success, relation);
        }
        // This is the only place the flag is reset, and it runs after the listener, so it is
        // cleared only when a task reaches onPostExecute.
        requesting = false;
    }

    /**
     * onPreExecute runs before the request starts; onResult runs after the result has been
     * shown.
     */
    public interface FollowListener {
        void onPreExecute();

        void onResult(boolean success, int relation);
    }
}
