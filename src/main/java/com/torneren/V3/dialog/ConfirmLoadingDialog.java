package com.torneren.V3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;

/**
 * Indeterminate "please wait" dialog: a spinner and one message. Its views are made in the
 * constructor, so the message can be set before or after show.
 */
public class ConfirmLoadingDialog extends Dialog {

    private TextView messageText;

    public ConfirmLoadingDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public ConfirmLoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_confirm_loading);
        messageText = ViewUtil.findView(this, R.id.loading_message);
    }

    public void setMessageResId(int resId) {
        messageText.setText(resId);
    }
}
