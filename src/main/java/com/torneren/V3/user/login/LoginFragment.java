/*
 * Drives the main login page: an email/password form plus Facebook and Twitter sign-in, with
 * WeChat and Line depending on product settings. Both paths end in requestLogin, which runs a
 * LoginTask. The task calls PassportApi's login or loginByFrom, saves the returned token and uin
 * as the session, then fetches base info. A code-0 result is saved as the profile and reported to
 * the host; anything else re-enables submit and clears the session. Third-party results reach the
 * social manager through onActivityResult, which LoginActivity forwards, and come back through the
 * SocialLoginListener callbacks.
 */
package com.torneren.V3.user.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.login.thirdparty.SocialLoginBase;
import com.torneren.V3.user.login.thirdparty.SocialLoginListener;
import com.torneren.V3.user.login.thirdparty.SocialLoginManager;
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

public class LoginFragment extends BaseLoginFragment implements SocialLoginListener {

    private static final String TAG = "LoginFragment";
    private SocialLoginManager thirdPartyLogin;
    /**
     * Holds the latest login request; starting a new one cancels the previous one.
     */
    private LoginTask loginTask;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected void setupEditView(LoginEditView loginEditView) {
        super.setupEditView(loginEditView);
        loginEditView.setSubmitButtonText(R.string.login);
        loginEditView.setBottomLeftText(R.string.login_register);
        loginEditView.setBottomRightText(R.string.login_forgetPassword);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtil.setClickListener(view,R.id.login_with_facebook,this);
        ViewUtil.setClickListener(view,R.id.login_with_twitter,this);
        if(ProductConfig.isWechatLoginEnabled()){
            ViewUtil.setClickListener(view,R.id.login_with_wechat,this);
        }else{
            // WeChat is hidden when disabled, while Line is only made visible when enabled and
            // otherwise keeps the layout's own visibility.
            ViewUtil.setVisibility(view,R.id.login_with_wechat, View.GONE);
        }
        if(ProductConfig.isLineLoginEnabled()){
            ViewUtil.setVisibility(view,R.id.login_with_line,View.VISIBLE);
            ViewUtil.setClickListener(view,R.id.login_with_line,this);
        }
        if(ProductConfig.isUserAgreementEnabled()){
            ViewUtil.setClickListener(view,R.id.login_term,this);
        }else{
            // INVISIBLE keeps the terms link's space in the layout, unlike the GONE used for
            // WeChat.
            ViewUtil.setVisibility(view,R.id.login_term, View.INVISIBLE);
        }
    }

    @Override
    protected void setupHeadView(TornerenHeadView headView) {
        super.setupHeadView(headView);
        headView.setCenterStr(R.string.login);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is forwarded unless a social login was started here. Progress shows only on
        // RESULT_OK, and onSuccess, onError and onCancel each hide it again.
        if(thirdPartyLogin != null){
            if(resultCode == Activity.RESULT_OK){
                showProgress();
            }
            thirdPartyLogin.onActivityResult(requestCode,resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // super handles submit and back, and the cases below cover the rest. In LoginActivity,
        // STEP_REGISTER shows the register page and STEP_FORGOT_PASSWORD the forgot-password page.
        super.onClick(view);
        switch (view.getId()){
            case R.id.login_with_facebook:
                loginWith(SocialLoginBase.FROM_FACEBOOK);
                break;
            case R.id.login_with_twitter:
                loginWith(SocialLoginBase.FROM_TWITTER);
                break;
            case R.id.login_with_wechat:
                loginWith(SocialLoginBase.FROM_WECHAT);
                break;
            case R.id.login_with_line:
                loginWith(SocialLoginBase.FROM_LINE);
                break;
            case R.id.edit_bottom_left:
                notifyLoginEvent(LoginStep.STEP_REGISTER);
                break;
            case R.id.edit_bottom_right:
                notifyLoginEvent(LoginStep.STEP_FORGOT_PASSWORD);
                break;
            case R.id.login_term:
                showWebPage(R.string.setting_about_user_agreement,"android_asset/torneren_user_agreement.html");
                break;
        }
    }

    private void loginWith(int thirdParty){
        // The manager is fetched on first use, so thirdPartyLogin stays null until a social button
        // is tapped.
        if(thirdPartyLogin == null) {
            thirdPartyLogin = SocialLoginManager.getInstance();
        }
        switch (thirdParty){
            case SocialLoginBase.FROM_FACEBOOK:
                thirdPartyLogin.loginFacebook(this,this);
                break;
            case SocialLoginBase.FROM_TWITTER:
                thirdPartyLogin.loginTwitter(getActivity(), this);
                break;
            case SocialLoginBase.FROM_WECHAT:
                // Only WeChat shows progress at once; the others show it when their result arrives
                // in onActivityResult with RESULT_OK.
                showProgress();
                thirdPartyLogin.loginWechat(getContext(), this);
                break;
            case SocialLoginBase.FROM_LINE:
                thirdPartyLogin.loginLine(this,this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onBackRequested() {
        // STEP_CLOSE makes LoginActivity finish.
        notifyLoginEvent(LoginStep.STEP_CLOSE);
    }

    @Override
    protected void doLogin(String account, String password) {
        Map<String,String> params = new HashMap<>();
        // The account is sent under the key "email" and the password under "passwd"; false selects
        // PassportApi.login.
        params.put("email", account);
        params.put("passwd", password);
        requestLogin(params,false);
    }


    //thirdPartyLogin callbacks
    @Override
    public void onSuccess(Map<String, String> params) {
        hideProgress();
        // The provider's params go unchanged to PassportApi.loginByFrom.
        requestLogin(params,true);
    }

    @Override
    public void onError(String errorMsg) {
        hideProgress();
        // An empty provider message falls back to the generic login error text.
        if(TextUtils.isEmpty(errorMsg)) {
            TopToast.showMessageRes(R.string.login_error,false);
        }else{
            TopToast.showMessage(errorMsg,false);
        }
    }

    @Override
    public void onCancel() {
        hideProgress();
        TopToast.showMessageRes(R.string.login_cancel,false);
    }

    private class LoginTask extends AsyncTask<Map<String,String>,Void,HttpResult>{

        //for third party login
        private boolean fromThirdParty = false;

        /**
         * fromThirdParty decides whether fetchLogin calls PassportApi.loginByFrom or
         * PassportApi.login.
         */
        public LoginTask(boolean fromThirdParty){
            this.fromThirdParty = fromThirdParty;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @SafeVarargs
        @Override
        protected final HttpResult doInBackground(Map<String, String>... params) {
            // Runs on AsyncTask's worker thread, so both network calls and the session save happen
            // off the main thread.
            return fetchLogin(params);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            // Called on the main thread, and not at all for a task cancelled by requestLogin or
            // onDestroy.
            postResult(result);
        }

        @SafeVarargs
        protected final HttpResult fetchLogin(Map<String, String>... params){
            HttpResult httpResult;
            if(fromThirdParty){
                // Only the first params map is used.
                httpResult = PassportApi.loginByFrom(params[0]);
            } else {
                httpResult = PassportApi.login(params[0]);
            }
            // On code 0, the login result is replaced by the base-info result from
            // parseLoginResponse, or by null if parsing fails. A failed or null result is returned
            // as it is, so its message can be shown.
            if(httpResult != null && httpResult.getCode() == 0){
                httpResult = parseLoginResponse(httpResult.getData());
            }
            return httpResult;
        }

        protected void postResult(HttpResult result){
            super.onPostExecute(result);
            handleLoginResult(result);
        }
    }

    private void requestLogin(Map<String,String> params,boolean fromThirdParty){
        if(loginTask != null) {
            // cancel(true) also interrupts the running worker, and a cancelled task never reaches
            // handleLoginResult.
            loginTask.cancel(true);
            loginTask = null;
        }
        loginTask = new LoginTask(fromThirdParty);
        // The map is wrapped in a raw Map array because Java cannot create an array of
        // Map<String,String>.
        AsyncTaskUtils.execute(loginTask,new Map[]{params});
    }

    private HttpResult parseLoginResponse(String data){
        try {
            // Empty data yields null, which handleLoginResult treats as a failure.
            if(StringUtils.isEmpty(data)){
                return null;
            }
            JSONObject object = new JSONObject(data);
            String userToken = object.optString("token");
            String userUin = object.optString("uin");
            // The session is saved before the base-info call, and missing keys become empty
            // strings through optString. If that call then fails, handleLoginResult clears the
            // session again.
            UserPrefs.saveSession(TornerenApplication.getAppContext(),userToken,userUin);
            return PassportApi.getBaseInfo(userUin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void handleLoginResult(HttpResult result){
        hideProgress();
        // Success needs a non-null result with code 0; its data is the profile JSON that
        // saveLoginToken stores.
        if(result != null && result.getCode() == 0){
            saveLoginToken(result.getData());
        }else{
            // Re-enables the submit button that submitLogin disabled.
            setSubmitEnabled(true);
            UserPrefs.clearSession(getContext());
        }
        // A non-empty server message is toasted on either outcome, marked as success only for code
        // 0; a null result shows no message.
        if(result != null && !StringUtils.isEmpty(result.getMsg())) {
            TopToast.showMessage(result.getMsg(),result.getCode() == 0);
        }
    }

    private void saveLoginToken(String data){
        UserPrefs.saveProfileJson(TornerenApplication.getAppContext(),data);
        // In LoginActivity this broadcasts the login and finishes the activity.
        notifyLoginSuccess();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(thirdPartyLogin != null){
            // Listeners are cleared so the manager no longer calls back into this destroyed
            // fragment, and the pending task is cancelled for the same reason.
            thirdPartyLogin.clearListeners();
        }
        if(loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
