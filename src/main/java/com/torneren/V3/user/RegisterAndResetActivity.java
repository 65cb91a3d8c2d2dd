/*
 * Drives a phone-verification screen that either resets a password or binds a phone number to a
 * WeChat login, chosen by whether the launching extras hold a "phone" key. The user first requests
 * an SMS code, which starts a countdown on the code button, then submits phone, code and password.
 * The server checks the code first, and only on success does a second request run: the WeChat
 * login or the password reset. Each request runs in its own AsyncTask whose post-execute handler
 * runs on the UI thread, dismisses the shared loading dialog and re-enables the button that
 * started it.
 */
package com.torneren.V3.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.os.AsyncTaskCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.net.HttpClient;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.social.util.InputValidator;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RegisterAndResetActivity extends TornerenBaseActivity {

    private final String TAG = RegisterAndResetActivity.class.getSimpleName();
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_OPENID = "openid";
    public static final String KEY_HEADIMGURL = "headimgurl";
    public static final String KEY_UNIONID = "unionid";
    //mode = 0 ，为不可知
    //mode = 1 ，由忘记密码触发
    //mode = 2 ，由微信绑定手机号触发
    private static final String TYPE_UNKNOWN = "0";
    /**
     * Mode values are sent to the server as the "type" query parameter of the send and check
     * requests.
     */
    private static final String TYPE_RESET_PASSWORD = "1";
    private static final String TYPE_WECHAT_BIND = "2";
    /**
     * Set once in initViews; it picks the title, the "type" parameter, and which request follows a
     * successful code check.
     */
    private String mode;

    //常规控件
    private TornerenHeadView headView;
    private ConfirmLoadingDialog loadingDialog;
    private EditText phoneInput;
    private EditText securityCodeInput;
    private EditText passwordInput;
    private Button submitButton;
    private Button getCodeButton;
    private ImageButton passwordStateButton;

    //验证码防止连续获取，采用倒计时设置
    private boolean countdownRunning = false;
    /**
     * Counts down from 60 while the resend button is locked, and is put back to 60 when the
     * countdown ends so the next one starts at full length.
     */
    private int countdownSeconds = 60;
    /**
     * Bound to the main thread, so it may touch the button. Each message with what == 1 is one
     * tick that schedules the next. Example: the success handler shows "( 60 )"; one second later
     * this drops the count to 59 and shows "59 s"; the tick that drops it from 1 to 0 resets it to
     * 60 and re-enables the button, about 60 seconds after the start.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                countdownSeconds--;
                if (countdownSeconds > 0) {
                    getCodeButton.setText(getString(R.string.register_resendSms) + " " + countdownSeconds + " s");
                    sendEmptyMessageDelayed(1, 1000);
                } else {
                    countdownSeconds = 60;
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(getString(R.string.register_resendSms));
                }
            }
        }
    };

    /**
     * Filled only in bind mode and read only by sendWechatLogin; in reset mode it stays null.
     */
    private Map<String, String> extraParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_register_resetpassword);
        initViews();
    }

    private void initViews() {
        headView = (TornerenHeadView) findViewById(R.id.head_view);
        headView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingDialog = new ConfirmLoadingDialog(this);
        phoneInput = (EditText) findViewById(R.id.input_phone);
        securityCodeInput = (EditText) findViewById(R.id.input_securityCode);
        passwordInput = (EditText) findViewById(R.id.input_password);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A "phone" extra means the reset flow with the number prefilled; any other extras are
        // taken as the WeChat bind flow.
        if (bundle.containsKey("phone")) {//重置
            headView.setCenterStr(R.string.login_forgetPassword);
            phoneInput.setText(bundle.getString("phone"));
            mode = TYPE_RESET_PASSWORD;
        } else {//绑定
            headView.setCenterStr(R.string.user_wechatBind);
            mode = TYPE_WECHAT_BIND;
            // The four WeChat profile fields are copied from the extras; a missing key stores
            // null.
            extraParams = new HashMap<>();
            extraParams.put(KEY_NICKNAME, bundle.getString(KEY_NICKNAME));
            extraParams.put(KEY_OPENID, bundle.getString(KEY_OPENID));
            extraParams.put(KEY_HEADIMGURL, bundle.getString(KEY_HEADIMGURL));
            extraParams.put(KEY_UNIONID, bundle.getString(KEY_UNIONID));
        }
        getCodeButton = (Button) findViewById(R.id.click_getSecurityCode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InputValidator.checkInputs(phoneInput)) {
                    // Disabled before the request so repeated taps cannot send several codes; the
                    // result handler re-enables it, or keeps it disabled for the countdown on
                    // success.
                    getCodeButton.setEnabled(false);
                    loadingDialog.show();
                    startSendVerifyCode();
                }
            }
        });
        submitButton = (Button) findViewById(R.id.click_submit_wechat);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InputValidator.checkInputs(phoneInput, passwordInput, securityCodeInput)) {
                    loadingDialog.show();
                    // Stays disabled through the code check and any chained request; each handler
                    // re-enables it.
                    submitButton.setEnabled(false);
                    startCheckVerifyCode();
                }
            }
        });

        passwordStateButton = (ImageButton) findViewById(R.id.click_passwordState);
        passwordStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the password is shown as plain text. Tapping masks it again, and
                // the flip afterward makes the next tap do the opposite.
                if (passwordStateButton.isSelected()) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                passwordStateButton.setSelected(!passwordStateButton.isSelected());
            }
        });

    }

    //发送验证码
    private SendVerifyCodeTask sendCodeTask;

    /**
     * cancel(true) may interrupt a running request, and a cancelled AsyncTask gets onCancelled
     * instead of onPostExecute. So a superseded task, or one still running when the screen is
     * destroyed, never touches the views.
     */
    private void cancelTask(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    private void startSendVerifyCode() {
        // Any earlier send task is cancelled first, so only the newest response updates the button
        // and dialog.
        cancelTask(sendCodeTask);
        sendCodeTask = new SendVerifyCodeTask();
        AsyncTaskCompat.executeParallel(sendCodeTask);
    }

    //验证是否验证码正确
    private CheckVerifyCodeTask checkVerifyTask;

    private void startCheckVerifyCode() {
        cancelTask(checkVerifyTask);
        checkVerifyTask = new CheckVerifyCodeTask();
        AsyncTaskCompat.executeParallel(checkVerifyTask);
    }

    //微信登陆
    private WechatLoginTask wechatLoginTask;

    private void startWechatLogin() {
        cancelTask(wechatLoginTask);
        wechatLoginTask = new WechatLoginTask();
        AsyncTaskCompat.executeParallel(wechatLoginTask);
    }

    //重置密码
    private ResetPasswordTask resetPasswordTask;

    private void startResetPassword() {
        cancelTask(resetPasswordTask);
        resetPasswordTask = new ResetPasswordTask();
        AsyncTaskCompat.executeParallel(resetPasswordTask);
    }


    @Override
    protected void onDestroy() {
        // Pending countdown ticks are removed so the handler does not update the button after the
        // screen is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        cancelTask(sendCodeTask);
        cancelTask(checkVerifyTask);
        cancelTask(wechatLoginTask);
        cancelTask(resetPasswordTask);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private class SendVerifyCodeTask extends AsyncTask<Void, Void, HttpResult> {

        @Override
        protected HttpResult doInBackground(Void... params) {
            return requestSendVerify(params);
        }

        protected HttpResult requestSendVerify(Void... params) {
            return sendVerifyCode();
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            handleSendVerifyResult(result);
        }

        protected void handleSendVerifyResult(HttpResult result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            getCodeButton.setEnabled(true);

            // The default message covers a null result. A server message replaces it whenever one
            // is given.
            String errorMsg = getString(R.string.toast_net_work_disconnect);
            if (result != null) {
                if (result.getCode() == 0) {
                    errorMsg = !StringUtils.isEmpty(result.getMsg()) ? result.getMsg()
                            : getString(R.string.user_tip_verifyCodeSendSuc);
                    TopToast.showMessage(errorMsg, true);

                    // On success the button, just re-enabled above, is locked again and the first
                    // countdown tick is queued one second out.
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(getString(R.string.register_resendSms) + " ( " + countdownSeconds + " ) ");
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    return;
                } else if (!StringUtils.isEmpty(result.getMsg())) {
                    errorMsg = result.getMsg();
                }
            }
            // A failure toast appears only when CCGlobal.isOffLineMode is set; otherwise the only
            // visible change is the re-enabled button and the dismissed dialog.
            if (CCGlobal.isOffLineMode) {
                TopToast.showMessage(errorMsg, false);
            }
        }
    }


    private class CheckVerifyCodeTask extends AsyncTask<Void, Void, HttpResult> {

        @Override
        protected HttpResult doInBackground(Void... params) {
            return requestCheckVerify(params);
        }

        protected HttpResult requestCheckVerify(Void... params) {
            return sendCheckVerifyCode();
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            handleCheckVerifyResult(result);
        }

        protected void handleCheckVerifyResult(HttpResult result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            submitButton.setEnabled(true);

            String errorMsg = getString(R.string.toast_net_work_disconnect);
            if (result != null) {
                if (result.getCode() == 0) {
                    // The button and dialog go back to the busy state because the chained request
                    // follows; its handler dismisses them.
                    submitButton.setEnabled(false);
                    loadingDialog.show();
                    // Any mode other than bind, which here means reset, continues to the password
                    // reset.
                    if (mode.equals(TYPE_WECHAT_BIND)) {
                        startWechatLogin();
                    } else {
                        startResetPassword();
                    }
                    return;
                } else if (!StringUtils.isEmpty(result.getMsg())) {
                    errorMsg = result.getMsg();
                }
            }
            if (CCGlobal.isOffLineMode) {
                TopToast.showMessage(errorMsg, false);
            }
        }
    }

    private class WechatLoginTask extends AsyncTask<Void, Void, HttpResult> {

        @Override
        protected HttpResult doInBackground(Void... params) {
            return requestWechatLogin(params);
        }

        protected HttpResult requestWechatLogin(Void... params) {
            return sendWechatLogin();
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            handleWechatLoginResult(result);
        }

        protected void handleWechatLoginResult(HttpResult result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            submitButton.setEnabled(true);

            String errorMsg = getString(R.string.toast_net_work_disconnect);
            if (result != null) {
                // A successful bind saves the returned login data via LoginManager and returns
                // RESULT_OK, so the caller can tell the login finished. A server message, if
                // present, is shown as a success toast.
                if (result.getCode() == 0) {//登录成功，保存登录数据并返回
                    LoginManager.saveLoginInfo(RegisterAndResetActivity.this, result);
                    if (!StringUtils.isEmpty(result.getMsg())) {
                        errorMsg = result.getMsg();
                        TopToast.showMessage(errorMsg, true);
                    }
                    setResult(RESULT_OK);
                    finish();
                    return;
                } else if (!StringUtils.isEmpty(result.getMsg())) {
                    errorMsg = result.getMsg();
                }
            }
            if (CCGlobal.isOffLineMode) {
                TopToast.showMessage(errorMsg, false);
            }
        }
    }

    private class ResetPasswordTask extends AsyncTask<Void, Void, HttpResult> {

        @Override
        protected HttpResult doInBackground(Void... params) {
            return requestResetPassword(params);
        }

        protected HttpResult requestResetPassword(Void... params) {
            return sendResetPassword();
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            handleResetPasswordResult(result);
        }

        protected void handleResetPasswordResult(HttpResult result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            submitButton.setEnabled(true);

            String errorMsg = getString(R.string.toast_net_work_disconnect);
            if (result != null) {
                if (result.getCode() == 0) {
                    if (!StringUtils.isEmpty(result.getMsg())) {
                        errorMsg = result.getMsg();
                        TopToast.showMessage(errorMsg, true);
                    }
                    // Reset success closes the screen without setting a result code; the optional
                    // server message is shown first.
                    finish();
                    return;
                } else if (!StringUtils.isEmpty(result.getMsg())) {
                    errorMsg = result.getMsg();
                }
            }
            if (CCGlobal.isOffLineMode) {
                TopToast.showMessage(errorMsg, false);
            }
        }
    }


    /**
     * A GET request built from the raw input text. Phone and mode are appended without
     * encodeParam, while the later requests encode user text.
     */
    private HttpResult sendVerifyCode() {
        String urlStr = "https://api.vehicle.example/user/send_mobile_verify"
                + "?phone=" + phoneInput.getText().toString()
                + "&type=" + mode;
        return HttpClient.getInstance().get(urlStr);
    }

    /**
     * The same phone and type as the send request, plus the entered code. The server's code 0
     * means the code matched.
     */
    private HttpResult sendCheckVerifyCode() {
        String urlStr = "https://api.vehicle.example/user/check_verify"
                + "?phone=" + phoneInput.getText().toString()
                + "&type=" + mode
                + "&code=" + securityCodeInput.getText().toString();
        return HttpClient.getInstance().get(urlStr);
    }

    private HttpResult sendWechatLogin() {
        String nickname = "";
        try {
            // If encoding throws, nickname stays the empty string and is sent as an empty
            // parameter.
            nickname = URLEncoder.encode(extraParams.get("nickname"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String urlStr = "https://api.vehicle.example/wechat/weiXinLogin"
                + "?phone=" + phoneInput.getText().toString()
                + "&passwd=" + encodeParam(passwordInput.getText().toString())
                + "&nickname=" + nickname
                + "&openid=" + extraParams.get("openid")
                + "&headimgurl=" + encodeParam(String.valueOf(extraParams.get("headimgurl")))
                + "&unionid=" + extraParams.get("unionid");
        return HttpClient.getInstance().get(urlStr);
    }

    /**
     * The code is sent again here along with the new password, so the reset request carries the
     * verified code itself.
     */
    private HttpResult sendResetPassword() {
        String urlStr = "https://api.vehicle.example/user/edit_passwd"
                + "?code=" + encodeParam(securityCodeInput.getText().toString())
                + "&phone=" + encodeParam(phoneInput.getText().toString())
                + "&passwd=" + encodeParam(passwordInput.getText().toString());
        return HttpClient.getInstance().get(urlStr);
    }

    /**
     * URL-encodes in UTF-8 (for example "a b&c" becomes "a+b%26c") and falls back to the unencoded
     * value if the charset is refused.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
