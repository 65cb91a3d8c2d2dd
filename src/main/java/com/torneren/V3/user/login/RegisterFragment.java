/*
 * Registration page built on the shared login form. It relabels the form and header for
 * registration and hides the terms line and the platform area. On submit, a background task calls
 * the register endpoint. If that succeeds, the task saves the returned token and uin as the
 * session and fetches the user's base info. Back on the UI thread, the profile JSON is saved and
 * login success is reported, or the submit button is re-enabled on failure. Only the latest task
 * is kept: a new submit or onDestroy cancels the previous one, so its onPostExecute does not run.
 */
package com.torneren.V3.user.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.widget.LoginEditView;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desp 注册
 */
public class RegisterFragment extends BaseLoginFragment {

    private static final String TAG = "RegisterFragment";

    private RegisterTask registerTask;

    public static RegisterFragment newInstance() {
        RegisterFragment instance = new RegisterFragment();
        return instance;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // INVISIBLE rather than GONE, so the terms line still takes its space in the layout.
        ViewUtil.setVisibility(view, R.id.login_term, View.INVISIBLE);
    }

    @Override
    protected void setupPlatformLayout(View rootView) {
        // The stub is inflated first and then hidden; after inflation, setVisibility on the stub
        // applies to the inflated view, so the platform area keeps its space but is not shown.
        ViewStub stub = ViewUtil.findView(rootView, R.id.login_platform_layout);
        stub.inflate();
        stub.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setupEditView(LoginEditView view) {
        super.setupEditView(view);

        view.setSubmitButtonText(R.string.login_register);
    }

    @Override
    protected void setupHeadView(TornerenHeadView headView) {
        super.setupHeadView(headView);

        headView.setVisibility(View.VISIBLE);
        headView.setCenterStr(R.string.login_register);
    }

    @Override
    protected void onBackRequested() {
        // Back leads to the login step rather than closing the flow.
        notifyLoginEvent(LoginStep.STEP_LOGIN);
    }

    @Override
    protected void doLogin(String userName, String pwd) {
        // The form's user name field is sent under the email key, next to the password.
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", userName);
        params.put("passwd", pwd);

        startRegister(params);
    }

    private void startRegister(Map<String, String> params) {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an earlier request
        // can no longer save a session or toast after a new one starts.
        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }

        registerTask = new RegisterTask();
        AsyncTaskUtils.execute(registerTask, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a late result from touching the fragment after it is destroyed.
        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * Runs the register request and base-info fetch off the UI thread, then handles the HttpResult
     * on the UI thread; the Integer progress type is never published.
     */
    private class RegisterTask extends AsyncTask<Map<String, String>, Integer, HttpResult> {
        @Override
        protected HttpResult doInBackground(Map<String, String>... maps) {
            return requestRegister(maps);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress();
        }

        /**
         * 请求注册，注册成功后解析返回数据中的token和uin，并获取当前用户信息数据
         * @param maps 注册请求参数
         * @return 返回结果result
         */
        protected HttpResult requestRegister(Map<String, String>... maps) {
            // Only the first params map is used. A code of 0 is success; any other code, or null,
            // is returned unchanged.
            HttpResult result = PassportApi.register(maps[0]);
            if (result != null && result.getCode() == 0) {
                // On success the returned result is the base-info response, not the register
                // response, so handleResult judges that response's code and message.
                return parseLoginResult(result.getData());
            }
            return result;
        }

        /**
         * 解析注册返回的token和uin并保存，然后返回当前用户信息数据
         * @param data 注册接口返回的数据
         * @return 返回用户信息的结果数据
         */
        private HttpResult parseLoginResult(String data) {
            // Empty data yields null, which handleResult treats as a failure that shows no toast.
            if (StringUtils.isEmpty(data)) {
                return null;
            }

            try {
                JSONObject json = new JSONObject(data);
                // optString gives an empty string for a missing key, so an absent token or uin is
                // saved as an empty string.
                String token = json.optString("token");
                String id = json.optString("uin");

                UserPrefs.saveSession(TornerenApplication.getAppContext(), token, id);
                // The session is saved before the base-info call, so that call runs after the new
                // token and uin are stored.
                return PassportApi.getBaseInfo(id);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * 如注册成功，则保存当前登录的用户信息
         */
        protected void handleResult(HttpResult result) {
            super.onPostExecute(result);

            hideProgress();

            // Submit is re-enabled only on failure; on success it stays as it is while login
            // success is reported.
            if (result == null || result.getCode() != 0) {
                // 注册失败
                setSubmitEnabled(true);
            } else {
                // 登录成功
                saveUser(result.getData());
            }

            // The server message is shown for both outcomes, styled as success only when the code
            // is 0.
            if (result != null && !StringUtils.isEmpty(result.getMsg())) {
                TopToast.showMessage(result.getMsg(), result.getCode() == 0);
            }
        }

        /**
         * Stores the base-info data as the profile JSON, then tells the host that login succeeded.
         */
        private void saveUser(String json) {
            UserPrefs.saveProfileJson(TornerenApplication.getAppContext(), json);
            notifyLoginSuccess();
        }
    }
}
