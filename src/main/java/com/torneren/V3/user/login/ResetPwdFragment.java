/*
 * Reset-password page on the shared login form. The email and password are sent to the reset
 * endpoint on a background task. The resetSent flag gives a two-stage flow: after a successful
 * request, the button reads as a log-in-again action and an email-verification tip names the
 * address. The next submit then returns to the login step instead of sending again. Hiding the
 * page clears the flag and restores the submit label.
 */
package com.torneren.V3.user.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.torneren.V3.R;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.widget.LoginEditView;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;

import java.util.HashMap;
import java.util.Map;

/**
 * @desp 重置密码
 */

public class ResetPwdFragment extends BaseLoginFragment {
    private static final String TAG = "ResetPwdFragment";

    /**
     * True from a successful reset response until the page is hidden.
     */
    private boolean resetSent = false;

    private ResetPwdTask resetTask;

    public static ResetPwdFragment newInstance() {

        return new ResetPwdFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtil.setVisibility(view, R.id.login_term, View.INVISIBLE);
    }

    @Override
    protected void setupPlatformLayout(View rootView) {
        ViewStub stub = ViewUtil.findView(rootView, R.id.login_platform_layout);
        stub.inflate();
        stub.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setupEditView(LoginEditView view) {
        super.setupEditView(view);
        view.setSubmitButtonText(R.string.torneren_submit);
        view.setPasswordHintText(R.string.user_hint_reset_Password);
    }

    @Override
    protected void setupHeadView(TornerenHeadView headView) {
        super.setupHeadView(headView);

        headView.setVisibility(View.VISIBLE);
        headView.setCenterStr(R.string.login_forgetPassword);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the flag and the button label are reset on hide.
        if (hidden) {
            resetSent = false;
            loginEditView.setSubmitButtonText(R.string.torneren_submit);
        }
    }

    @Override
    protected void onBackRequested() {
        notifyLoginEvent(LoginStep.STEP_LOGIN);
    }

    @Override
    protected void submitLogin() {
        // Second stage: after a successful reset, the button leads back to login.
        if (resetSent) { // 返回登录
            notifyLoginEvent(LoginStep.STEP_LOGIN);
        } else {
            // First stage: the base class's submit handling runs.
            super.submitLogin();
        }
    }

    @Override
    protected void doLogin(String userName, String pwd) {
        // Same keys as registration: the user name goes under email, next to the password.
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", userName);
        params.put("passwd", pwd);

        startReset(params);
    }

    private void startReset(Map<String, String> params) {
        // Cancelling the older task keeps its onPostExecute from changing the flag or the button
        // after a newer request starts.
        if (resetTask != null) {
            resetTask.cancel(true);
            resetTask = null;
        }
        resetTask = new ResetPwdTask();
        AsyncTaskUtils.execute(resetTask, params);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    private class ResetPwdTask extends AsyncTask<Map<String, String>, Integer, HttpResult> {
        /**
         * Written on the background thread in requestReset and read in handleResult to fill the
         * verification tip.
         */
        private String email;

        @Override
        protected HttpResult doInBackground(Map<String, String>... maps) {
            return requestReset(maps);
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

        protected HttpResult requestReset(Map<String, String>... maps) {
            email = maps[0].get("email");
            return PassportApi.resetPassword(maps[0]);
        }

        protected void handleResult(HttpResult result) {
            super.onPostExecute(result);

            hideProgress();

            // Re-enabled whatever the outcome, because after success the same button becomes the
            // back-to-login action.
            setSubmitEnabled(true);

            if (result != null && !StringUtils.isEmpty(result.getMsg())) {
                TopToast.showMessage(result.getMsg(), result.getCode() == 0);
            }

            // Example: the server returns code 0. resetSent becomes true, the button shows
            // user_login_again, and the next tap goes to STEP_LOGIN without another request.
            if (result != null && result.getCode() == 0) {
                resetSent = true;
                loginEditView.setSubmitButtonText(R.string.user_login_again);
                loginEditView.setLoginTipsText(getString(R.string.user_login_email_verify, email));
            }
        }
    }

}
