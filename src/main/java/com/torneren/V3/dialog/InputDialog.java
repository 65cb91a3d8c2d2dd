/*
 * Collects a key and a value in a bottom-anchored dialog, with a checkbox the caller can reveal
 * and read. Confirm checks each empty field against an optional error resource, hands both strings
 * to the SettingCallback's onNameChanged, and dismisses. Every show() wipes both fields,
 * re-enables them and rechecks the box, so setKeyAndLock and fillInput must be called after show()
 * or their values are cleared. The other setters also need the views that onCreate builds on the
 * first show().
 */
package com.torneren.V3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.more.setting.SettingCallback;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;

public class InputDialog extends Dialog {
    private Button cancelButton, confirmButton;
    private TextInputLayout keyLayout;
    private TextInputEditText keyEdit;
    private TextInputLayout valueLayout;
    private TextInputEditText valueEdit;
    private CheckBox checkBox;
    private SettingCallback inputListener;

    private TextView titleText;
    /**
     * Error string ids for empty fields; 0, the default, means an empty field is accepted.
     */
    private int keyErrorResId, valueErrorResId;

    public InputDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public InputDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_debug_custom_order);
        titleText = ViewUtil.findView(this, R.id.dialog_title);
        keyLayout = ViewUtil.findView(this, R.id.input_key_layout);
        keyEdit = ViewUtil.findView(this, R.id.edit_key);
        valueLayout = ViewUtil.findView(this, R.id.input_value_layout);
        valueEdit = ViewUtil.findView(this, R.id.edit_value);

        checkBox = ViewUtil.findView(this, R.id.setting_check_box);

        keyLayout.setHintEnabled(true);
        valueLayout.setHintEnabled(true);

        cancelButton = ViewUtil.findView(this, R.id.dialog_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton = ViewUtil.findView(this, R.id.dialog_button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = keyEdit.getText().toString();
                String valueString = valueEdit.getText().toString();
                // The key is checked first, so when both fields are empty only the key message
                // appears. For example, setErrorResIds(keyRes, 0) blocks an empty key with a toast
                // and keeps the dialog open, but lets an empty value through to the callback.
                if (StringUtils.isEmpty(key) && keyErrorResId > 0) {
                    TopToast.showMessageRes(keyErrorResId, false);
                    return;
                }

                if (StringUtils.isEmpty(valueString) && valueErrorResId > 0) {
                    TopToast.showMessageRes(valueErrorResId, false);
                    return;
                }

                if (inputListener != null) {
                    inputListener.onNameChanged(key, valueString);
                }

                dismiss();
            }
        });

        // Same window setup as the other bottom dialogs: full screen width, bottom-center gravity
        // and the bottom-window animation, after which the changed params are pushed to the
        // window.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = DeviceInfoUtils.getScreenWidth(getContext());
        params.width = width;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.style_bottom_window_animation);
        this.onWindowAttributesChanged(params);
    }

    @Override
    public void show() {
        // Runs first so that, on the first show, onCreate has created the views before they are
        // reset below.
        super.show();
        //clear editing
        if(keyEdit != null){
            keyEdit.setText("");
        }
        if(valueEdit != null){
            valueEdit.setText("");
        }
        requestFocusOn(keyEdit);
        // Undoes any lock from an earlier setKeyAndLock, since the same instance can be shown
        // again.
        keyEdit.setEnabled(true);
        valueEdit.setEnabled(true);
        checkBox.setChecked(true);
    }

    public void setTitleAndHints(int titleResId, int hintKeyId, int hintValueId) {
        titleText.setText(titleResId);
        keyLayout.setHint(getContext().getString(hintKeyId));
        valueLayout.setHint(getContext().getString(hintValueId));
    }

    public void setErrorResIds(int keyRes, int valueRes) {
        keyErrorResId = keyRes;
        valueErrorResId = valueRes;
    }

    public void showCheckBox() {
        if (checkBox != null) {
            checkBox.setVisibility(View.VISIBLE);
        }
    }

    public boolean isCheckBoxChecked() {
        // Returns false before onCreate has created the checkbox.
        return checkBox != null && checkBox.isChecked();
    }

    /**
     * With an empty key nothing changes and focus stays on the key field; otherwise the key is
     * shown read-only and focus moves to the value field.
     */
    public void setKeyAndLock(String key) {
        if (!TextUtils.isEmpty(key)) {
            keyEdit.setText(key);
            keyEdit.setEnabled(false);
            requestFocusOn(valueEdit);
        }
    }

    /**
     * Empty arguments leave the matching field as it is rather than clearing it.
     */
    public void fillInput(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            keyEdit.setText(key);
        }
        if (!TextUtils.isEmpty(value)) {
            valueEdit.setText(value);
        }
    }

    /**
     * Turning on focusable-in-touch-mode lets requestFocus succeed while the device is in touch
     * mode.
     */
    private void requestFocusOn(EditText edit){
        if(edit != null) {
            edit.setFocusable(true);
            edit.setFocusableInTouchMode(true);
            edit.requestFocus();
            edit.findFocus();
        }
    }

    public String getKey(){
        return keyEdit.getText().toString();
    }

    public String getValue(){
        return valueEdit.getText().toString();
    }

    public void setInputListener(SettingCallback callback) {
        inputListener = callback;
    }
}
