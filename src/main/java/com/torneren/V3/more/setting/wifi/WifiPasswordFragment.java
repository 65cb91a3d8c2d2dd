/*
 * Changes the device's Wi-Fi password from three fields: current, new and confirmation. On submit,
 * checkInputs checks them in that order. submitPassword then sends the SSID with the old and new
 * passwords as an IO control message, stores the new password in CCGlobal.device and
 * DeviceInfoStore, and shows a non-cancelable loading dialog. A delayed handler message finishes
 * the flow three seconds later in onHandleMessage: it forgets the saved network, hides the dialog,
 * returns to the main settings page and shows a success toast. The soft keyboard is toggled
 * whenever the page becomes visible.
 */
package com.torneren.V3.more.setting.wifi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.R;
import com.torneren.V3.WifiHelper;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.more.setting.MoreSettingActivity;
import com.torneren.V3.more.setting.SettingItemFragment;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wifi密码修改
 */
public class WifiPasswordFragment extends SettingItemFragment {

    private static final String fragmentTag = "SettingWifiPwdFragment";

    private EditText oldPwdInput, newPwdInput, confirmPwdInput;
    private ConfirmLoadingDialog loadingDialog;
    /**
     * Allows only ASCII letters, digits, underscore and hyphen; the empty case and the 8 to 16
     * length limit are checked before this pattern is used.
     */
    private final String wifiPwdPattern = "[A-Za-z0-9_-]*";

    public static WifiPasswordFragment newInstance() {
        return new WifiPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_recorder_wifi_set, container, false);
        oldPwdInput = ViewUtil.findView(view, R.id.wifi_old_pwd);
        newPwdInput = ViewUtil.findView(view, R.id.wifi_new_pwd);
        confirmPwdInput = ViewUtil.findView(view, R.id.wifi_confirm_pwd);

        TornerenHeadView headView = ViewUtil.findView(view, R.id.head_view);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);

        oldPwdInput.setFocusable(true);
        oldPwdInput.setFocusableInTouchMode(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // userVisible is the base class flag; together with setUserVisibleHint, this toggles the
        // keyboard whether the page becomes visible at resume or later through a visibility hint.
        if (this.userVisible) {
            toggleKeyboard(getContext());
        }
    }

    @Override
    public void setUserVisibleHint(boolean userVisible) {
        super.setUserVisibleHint(userVisible);
        // isAdded is checked first because getContext has no context before the fragment is
        // attached.
        if (userVisible && this.isAdded()) {
            toggleKeyboard(getContext());
        }
    }

    @Override
    protected void refresh() {
        // refresh may run before onCreateView has set the fields; all three are assigned together,
        // so one null check covers them.
        if (oldPwdInput != null) {
            oldPwdInput.setText("");
            newPwdInput.setText("");
            confirmPwdInput.setText("");
        }
    }

    /**
     * Returns an empty string for a valid password, otherwise the message to show. Input is
     * trimmed first, so " abcdefgh " passes as "abcdefgh". "abc" (3 chars) or any 17-character
     * string fails the length check, and "abcd efgh" fails the pattern.
     */
    private String validatePassword(EditText pwdInput) {
        String pwd = pwdInput.getText().toString().trim();
        String message = "";
        if (StringUtils.isEmpty(pwd)) {
            message = getString(R.string.wifi_not_null);
            pwdInput.setFocusable(true);
        } else if (8 > pwd.length() || 16 < pwd.length()) {// 密码长度不符合要求
            message = getString(R.string.toast_wifi_wrong_regx);
        } else {
            Pattern p = Pattern.compile(wifiPwdPattern);
            Matcher m = p.matcher(pwd);
            if (!m.matches()) {
                message = getString(R.string.toast_wifi_wrong_regx);
            }
        }
        return message;
    }

    private boolean checkInputs() {
        String oldPwd = oldPwdInput.getText().toString().trim();
        // The old password must match the one held for the device, except when that stored
        // password is empty, in which case any old input is accepted.
        if (!CCGlobal.device.getWifiPsd().equals(oldPwd) && !StringUtils.isEmpty(CCGlobal.device.getWifiPsd())) {
            TopToast.showMessageRes(R.string.toast_wifi_oldwifi_error, false);
            oldPwdInput.setFocusable(true);
            return false;
        }
        String inputStr = validatePassword(newPwdInput);
        if (!StringUtils.isEmpty(inputStr)) {
            // A failing new password shows its message prefixed with the new-password label.
            TopToast.showMessage(getString(R.string.wifi_new_password) + inputStr, false);
            newPwdInput.setFocusable(true);
            return false;
        }
        String newPwd = newPwdInput.getText().toString().trim();
        String confirmPwd = confirmPwdInput.getText().toString().trim();
        // The confirmation is only compared, not validated, since equality with an already valid
        // new password is enough.
        if (!newPwd.equals(confirmPwd)) {
            // 两次输入的密码不一致
            TopToast.showMessageRes(R.string.toast_wifi_not_equal, false);
            confirmPwdInput.setFocusable(true);
            return false;
        }
        return true;
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(getActivity());
        }
        loadingDialog.show();
        // Not cancelable, so the user cannot leave before the delayed message hides it.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessageResId(R.string.wifi_update_ing);
    }

    private void hideLoading() {
        Activity activity = getActivity();
        // Dismissing needs a live activity and a showing dialog, since the delayed message may
        // arrive after the page was left.
        if (activity != null && !activity.isFinishing()) {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                // The keyboard is hidden before leaving, since this page toggles it open when
                // shown.
                hideKeyboard(getActivity());
                this.showPage(MoreSettingActivity.PAGE_MAIN);
                break;
            case R.id.head_right_tv:
                submitPassword();
                break;
        }
    }

    private void toggleKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // peekDecorView returns null if the window has no decor yet; a missing view or token
            // skips hiding.
            View focusView = context.getWindow().peekDecorView();
            if (null != focusView && null != focusView.getWindowToken()) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }

    private void submitPassword() {

        if (checkInputs()) {
            // Nothing is sent unless every check in checkInputs passed.
            String wifiName = CCGlobal.device.getWifi_ssid();
            String oldPwd = oldPwdInput.getText().toString().trim();
            String newPwd = newPwdInput.getText().toString().trim();
            // 41009: wifi setting command id
            IOCtrlMessage ioCtrlMessage = new IOCtrlMessage(
                    CCGlobal.deviceSid,
                    41009,
                    UNIOCtrlDefs.AW_cdr_wifi_setting.combindContent(wifiName, oldPwd, newPwd),
                    UNIOCtrlDefs.AW_cdr_wifi_setting.getTotalSize());
            UNTool.getInstance().sendIOCtrlMsg(ioCtrlMessage);

            // The new password is saved in memory and locally right after sending, without waiting
            // for any reply from the device.
            CCGlobal.device.setWifiPsd(newPwd);
            // update wifi password to localstorage
            DeviceInfoStore.saveWifiPassword(getActivity(), newPwd);
            showLoading();
            // The SSID travels in msg.obj so the handler can forget that network after the 3000 ms
            // delay; what is set to the code onHandleMessage matches.
            Message msg = handler.obtainMessage();
            msg.what = 9;
            msg.obj = wifiName;
            handler.sendMessageDelayed(msg, 3000);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 9:
                String ssid = (String) msg.obj;
                // Drops the phone's saved entry for this SSID, which still holds the old password,
                // before returning to the main page.
                WifiHelper.getInstance().forgetNetwork(ssid);
                hideLoading();
                this.showPage(MoreSettingActivity.PAGE_MAIN);
                TopToast.showMessageRes(R.string.setting_wifi_password_success, true);
                break;
        }
    }

    @Override
    protected String getPageName() {
        return WifiPasswordFragment.fragmentTag;
    }
}
