/*
 * Runs the sign-in screen, with a phone-and-password form and a SHARE_MEDIA.WEIXIN OAuth flow;
 * each makes one HTTP call on a background AsyncTask and goes to handleLoginResult when the server
 * returns code 0. The OAuth flow chains authListener callbacks (authorize, then fetch the profile)
 * into userInfo and then into WechatBindTask. A code of 111 there hands the stored profile to
 * RegisterAndResetActivity for a result under REQUEST_LOGIN, and onActivityResult catches its
 * RESULT_OK. launchedForResult, set from EXTRA_FROM, decides whether success broadcasts
 * ACTION_LOGIN_SUCCESS and closes with RESULT_OK or opens V3MainActivity.
 */
package com.torneren.V3.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.V3MainActivity;
import com.torneren.V3.net.HttpClient;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.social.util.InputValidator;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.util.helper.MapFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.util.CCGlobal;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends TornerenBaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Broadcast by handleLoginResult after a successful login, but only when launchedForResult is
     * set.
     */
    public static final String ACTION_LOGIN_SUCCESS = "action.torneren.user.login.success";
    /**
     * Read as an int, and only the value 1 marks a for-result launch; every static launch helper
     * at the end of the class sets it to 1.
     */
    public static final String EXTRA_FROM = "from";
    /**
     * Shared by the launch-for-result helpers and by the bind screen started from WechatBindTask;
     * onActivityResult treats RESULT_OK with this code as a finished login.
     */
    public static final int REQUEST_LOGIN = 0;

    /**
     * Hides the guest entries and makes a successful login finish with RESULT_OK instead of
     * opening the main screen.
     */
    private boolean launchedForResult;

    /**
     * At most one task of each kind is kept; starting a new one cancels the previous one.
     */
    private WechatBindTask wechatBindTask;
    private LoginTask loginTask;

    private UMShareAPI shareApi;
    /**
     * Profile fields from the last OAuth profile callback, read later by WechatBindTask to fill
     * the bind intent.
     */
    private Map<String, String> userInfo;
    private EditText phoneInput;
    private EditText passwordInput;
    private ImageButton passwordToggle;
    private Button loginButton;
    private ConfirmLoadingDialog loadingDialog;
    /**
     * Kept so that onDestroy can clear the static Config.dialog, and does so only while that field
     * still points at this activity's dialog.
     */
    private ProgressDialog wechatDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_login);

        loadingDialog = new ConfirmLoadingDialog(this);
        loginButton = ViewUtil.findView(this, R.id.click_login);
        phoneInput = ViewUtil.findView(this, R.id.id_inputPhone);
        passwordInput = ViewUtil.findView(this, R.id.id_inputPassword);
        passwordToggle = ViewUtil.findView(this, R.id.click_passwordState);

        // Missing extras leave launchedForResult false, so the screen acts as the normal entry
        // point.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            launchedForResult = extras.getInt(EXTRA_FROM, 0) == 1;
        }

        // The guest buttons lead to goToMainActivity, so they are hidden while a caller waits for
        // a result.
        if(launchedForResult) {
            ViewUtil.setVisibility(this, R.id.click_tourist, View.GONE);
            ViewUtil.setVisibility(this, R.id.id_bottomLayoutDivider, View.GONE);
            ViewUtil.setVisibility(this, R.id.click_tourist_bottom, View.GONE);
        }

        // Starts on the login-type chooser; the phone form appears only after
        // click_toCellPhoneLogin.
        ViewUtil.setVisibility(this, R.id.layout_loginType, View.VISIBLE);
        ViewUtil.setVisibility(this, R.id.layout_cellPhoneLogin, View.GONE);
        bindClickListeners();
    }

    private void bindClickListeners() {
        ViewUtil.setClickListener(this, R.id.click_passwordState, this);
        ViewUtil.setClickListener(this, R.id.click_wechatLogin, this);
        ViewUtil.setClickListener(this, R.id.click_toCellPhoneLogin, this);
        ViewUtil.setClickListener(this, R.id.click_tourist, this);
        ViewUtil.setClickListener(this, R.id.click_wechatLogin_bottom, this);
        ViewUtil.setClickListener(this, R.id.click_tourist_bottom, this);
        ViewUtil.setClickListener(this, R.id.click_login, this);
        ViewUtil.setClickListener(this, R.id.click_toResetPassword, this);
    }

    /**
     * CLEAR_TOP drops the activities above an existing V3MainActivity in the task; the overridden
     * finish() still sets RESULT_OK when launchedForResult is true.
     */
    private void goToMainActivity() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, V3MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
        finish();
    }

    /**
     * shareApi is created lazily and kept so onActivityResult can forward to it. The progress
     * dialog goes into Config.dialog before doOauthVerify; if the platform app is not installed,
     * only a toast is shown.
     */
    private void loginWithWechat() {
        if (shareApi == null) {
            shareApi = UMShareAPI.get(this);
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.file_download_waiting));
        Config.dialog = dialog;
        wechatDialog = dialog;
        if (shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
        } else {
            TopToast.showMessage("还未安装微信", false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches shareApi first so the OAuth flow started in loginWithWechat can
        // finish. After that, a RESULT_OK under REQUEST_LOGIN, such as one from the bind screen,
        // leads to the main screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (shareApi != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
        if(requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            goToMainActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_toCellPhoneLogin:
                findViewById(R.id.layout_loginType).setVisibility(View.GONE);
                findViewById(R.id.layout_cellPhoneLogin).setVisibility(View.VISIBLE);
                ViewUtil.setVisibility(this, R.id.click_toCellPhoneLogin, View.GONE);
                ViewUtil.setVisibility(this, R.id.click_wechatLogin_bottom, View.VISIBLE);
                break;
            case R.id.click_wechatLogin_bottom:
            case R.id.click_wechatLogin:
                // The WEIXIN login goes ahead only while CCGlobal.isOffLineMode is true; otherwise
                // a network-disconnect toast is shown.
                if (CCGlobal.isOffLineMode == true) {
                    loginWithWechat();
                } else {
                    TopToast.showMessageRes(R.string.toast_net_work_disconnect, false);
                }
                break;
            case R.id.click_tourist_bottom:
            case R.id.click_tourist:
                goToMainActivity();
                break;
            case R.id.click_passwordState:
                // The selected state means the password is shown as plain text; each click flips
                // both the transformation and the selection.
                if (passwordToggle.isSelected()) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                passwordToggle.setSelected(!passwordToggle.isSelected());
                break;
            case R.id.click_toResetPassword:
                // Prefills the reset screen with whatever phone text is typed, which may be empty.
                Intent intent = new Intent(this, RegisterAndResetActivity.class);
                intent.putExtra("phone", phoneInput.getText().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                break;
            case R.id.click_login:
                startPhoneLogin();
                break;
            default:
                break;
        }
    }

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // action 0: authorization done, fetch the profile; action 2: profile received
            if (action == 0) {
                // getPlatformInfo reports back to this same listener with action 2 and the profile
                // map.
                shareApi.getPlatformInfo(LoginActivity.this, platform, authListener);
            }else if(action == 2){
                // A null profile map ends the flow without any message. userInfo is cleared and
                // refilled so that fields from an earlier attempt do not reach the bind intent.
                if (data != null) {
                    if (userInfo == null) {
                        userInfo = MapFactory.newHashMap();
                    }
                    userInfo.clear();
                    userInfo.put("nickname", data.get("nickname"));
                    userInfo.put("openid", data.get("openid"));
                    userInfo.put("headimgurl", data.get("headimgurl"));
                    userInfo.put("unionid", data.get("unionid"));
                    checkWechatBinding(data.get("unionid"));
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA arg0, int action, Throwable t) {
            // Errors and cancellations are only logged; no toast is shown and no state is reset.
            LogUtil.debug("action = " + action + "; t = " + t.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA arg0, int action) {
            LogUtil.debug("cancel--->action = " + action);
        }
    };

    private void handleLoginResult(HttpResult result)
    {
        // This is the shared success path of both tasks: it stores the result through LoginManager
        // and shows any server message. It then either broadcasts and finishes, which sets
        // RESULT_OK, or opens the main screen.
        LoginManager.saveLoginResult(this, result);
        if (!StringUtils.isEmpty(result.getMsg()))
        {
            TopToast.showMessage(result.getMsg(), true);
        }
        if(launchedForResult) {
            sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
            finish();
        }
        else {
            goToMainActivity();
        }
    }

    private void checkWechatBinding(String unionId) {
        // A repeated profile callback cancels the pending check so that only the latest union id
        // is looked up; a cancelled AsyncTask does not reach onPostExecute.
        if (wechatBindTask != null) {
            wechatBindTask.cancel(true);
            wechatBindTask = null;
        }
        wechatBindTask = new WechatBindTask();
        wechatBindTask.setUnionId(unionId);
        AsyncTaskCompat.executeParallel(wechatBindTask);
    }

    private void startPhoneLogin() {
        // Failed validation returns before any UI change. Otherwise the button stays disabled and
        // the loading dialog stays up until LoginTask.onPostExecute restores them.
        if(!InputValidator.checkLoginInput(phoneInput, passwordInput)) {
            return;
        }

        loginButton.setEnabled(false);
        if(loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        loginTask = new LoginTask();
        AsyncTaskCompat.executeParallel(loginTask);
        loadingDialog.show();
    }

    private HttpResult requestBindCheck(String unionId) {
        // Runs on the background thread; the union id is appended to the query exactly as given.
        String url = "https://api.dashcam.example/wechat/checkIsBindMobile?unionid=" + unionId;
        return HttpClient.getInstance().get(url);
    }

    private HttpResult requestLogin() {
        // Sends phone and passwd as POST form parameters, read from the inputs when
        // LoginTask.doInBackground runs.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone", phoneInput.getText().toString()));
        params.add(new BasicNameValuePair("passwd", passwordInput.getText().toString()));
        String url = "https://api.dashcam.example/user/login";
        return HttpClient.getInstance().post(url, params);
    }

    @Override
    public void finish() {
        // Every finish path, including goToMainActivity and handleLoginResult, reports RESULT_OK
        // to the caller when launchedForResult is set.
        if(launchedForResult) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Calls super.finish() directly and skips the override above, so backing out never sets
        // RESULT_OK and the caller gets RESULT_CANCELED.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Leaves Config.dialog alone if another screen has replaced it since loginWithWechat ran.
        if (wechatDialog != null && Config.dialog == wechatDialog) {
            Config.dialog = null;
        }
        wechatDialog = null;
        super.onDestroy();
    }

    /**
     * Checks the union id set through setUnionId, which must be called before execute; the result
     * is handled on the main thread.
     */
    private class WechatBindTask extends AsyncTask<Void, Void, HttpResult> {
        private String unionId;

        @Override
        protected HttpResult doInBackground(Void... params) {
            return requestBindCheck(unionId);
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            super.onPostExecute(httpResult);
            // The default message, used when the result is null or has no text.
            String msg = getString(R.string.toast_net_work_disconnect);
            if (httpResult != null) {
                Log.i(TAG, "wechat login:" + httpResult.toString());
                if (!StringUtils.isEmpty(httpResult.getMsg())) {
                    msg = httpResult.getMsg();
                }
                // Code 111 passes the stored profile to RegisterAndResetActivity, whose RESULT_OK
                // later arrives in onActivityResult. The message toast below still runs after it
                // starts.
                if (httpResult.getCode() == 111) {
                    Intent wechatBindIntent = new Intent(LoginActivity.this, RegisterAndResetActivity.class);
                    wechatBindIntent.putExtra("nickname", userInfo.get("nickname"));
                    wechatBindIntent.putExtra("openid", userInfo.get("openid"));
                    wechatBindIntent.putExtra("headimgurl",
                            userInfo.get("headimgurl"));
                    wechatBindIntent.putExtra("unionid", userInfo.get("unionid"));
                    wechatBindIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivityForResult(wechatBindIntent, REQUEST_LOGIN);
                }
                else if(httpResult.getCode() == 0) {
                    handleLoginResult(httpResult);
                    return;
                }
                // Any other code, including 111, shows msg only while CCGlobal.isOffLineMode is
                // true; a null result shows nothing here.
                if (CCGlobal.isOffLineMode == true) {
                    TopToast.showMessage(msg, false);
                }
            }
        }

        public void setUnionId(String unionId) {
            this.unionId = unionId;
        }
    }

    /**
     * The UI lock set in startPhoneLogin is released first in onPostExecute, whatever the outcome.
     */
    private class LoginTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... params) {
            return requestLogin();
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            super.onPostExecute(httpResult);
            loadingDialog.dismiss();
            loginButton.setEnabled(true);
            String msg = getString(R.string.toast_net_work_disconnect);
            if (httpResult != null) {
                Log.i(TAG, "login:" + httpResult.toString());
                if (httpResult.getCode() == 0) {
                    handleLoginResult(httpResult);
                    return;
                } else if (!StringUtils.isEmpty(httpResult.getMsg())) {
                    msg = httpResult.getMsg();
                }
            }
            // Unlike in WechatBindTask, a null result also reaches this toast, with the
            // network-disconnect text.
            if (CCGlobal.isOffLineMode == true) {
                TopToast.showMessage(msg, false);
            }
        }
    }

    /**
     * Opens the screen in for-result mode from any Context, with CLEAR_TOP removing activities
     * above an existing LoginActivity. No result is awaited here, so success shows only through
     * the ACTION_LOGIN_SUCCESS broadcast.
     */
    public static void launch(Context context)
    {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        loginIntent.putExtra(LoginActivity.EXTRA_FROM, 1);
        context.startActivity(loginIntent);
    }

    /**
     * The caller gets RESULT_OK under REQUEST_LOGIN on success, or RESULT_CANCELED when the user
     * backs out.
     */
    public static void launchForResult(Activity activity)
    {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        loginIntent.putExtra(LoginActivity.EXTRA_FROM, 1);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        activity.startActivityForResult(loginIntent, LoginActivity.REQUEST_LOGIN);
    }

    public static void launchForResultFromFragment(Fragment fragment)
    {
        // Works like launchForResult, but the result goes to the fragment's onActivityResult.
        Intent loginIntent = new Intent(fragment.getContext(), LoginActivity.class);
        loginIntent.putExtra(LoginActivity.EXTRA_FROM, 1);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        fragment.startActivityForResult(loginIntent, LoginActivity.REQUEST_LOGIN);
    }
}
