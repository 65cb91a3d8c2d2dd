/*
 * Shows a full-width confirmation prompt anchored to the bottom of the screen, with a content
 * text, a cancel button and a confirm button. The views are looked up in onCreate, which runs on
 * the first show(). The setters that touch the buttons or the text must therefore be called after
 * that, or they hit null fields; only hideCancelButton checks for null. Cancel dismisses by
 * default, while confirm does nothing until setConfirmListener gives it a listener.
 */
package com.torneren.V3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;

public class ConfirmDialog extends Dialog {
    private Button cancelButton, confirmButton;
    private TextView contentText;

    public ConfirmDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_confirm);
        cancelButton = ViewUtil.findView(this, R.id.dialog_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton = ViewUtil.findView(this, R.id.dialog_button_confirm);
        contentText = ViewUtil.findView(this, R.id.dialog_content);

        // Stretches the window to the screen width, pins it bottom-center and sets the
        // bottom-window animation; onWindowAttributesChanged then pushes the changed params to the
        // window.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = DeviceInfoUtils.getScreenWidth(getContext());
        params.width = width;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.style_bottom_window_animation);
        this.onWindowAttributesChanged(params);
    }

    public void setConfirmTag(Object tag) {
        confirmButton.setTag(tag);
    }

    public void setContentResId(int resId) {
        contentText.setText(resId);
    }

    public void setConfirmTextResId(int confirmText) {
        confirmButton.setText(confirmText);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    /**
     * The dialog stays open after confirm unless this listener dismisses it.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void hideCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the default dismiss handler, so a custom listener must dismiss the dialog itself if
     * it should close.
     */
    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

}
