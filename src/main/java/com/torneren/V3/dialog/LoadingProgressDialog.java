/*
 * Shows a percentage counter in a full-width dialog pinned to the bottom of the screen, with a
 * message and a cancel area that can be hidden. The counter only moves forward: positive values
 * below the current progress are ignored, anything above 100 is shown as 100, and zero or below is
 * always accepted.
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

public class LoadingProgressDialog extends Dialog {
    private Button cancelButton;
    private TextView titleText, messageText;
    private int progress;
    private View cancelLayout;

    public LoadingProgressDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_down_loading);
        titleText = ViewUtil.findView(this, R.id.loading_progress_text);
        cancelButton = ViewUtil.findView(this, R.id.dialog_button_cancel);
        messageText = ViewUtil.findView(this, R.id.dialog_msg);
        cancelLayout = ViewUtil.findView(this, R.id.cancel_layout);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = DeviceInfoUtils.getScreenWidth(getContext());
        params.width = width;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void setMessageResId(int resId) {
        messageText.setText(resId);
    }

    public void hideTitle() {
        titleText.setVisibility(View.INVISIBLE);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setProgressFraction(float fraction) {
        // Rounds up to a whole percent, so 0.123 becomes 13 and a tiny positive fraction such as
        // 0.001 shows as 1 rather than 0.
        setProgressValue((int) Math.ceil(fraction * 100));
    }

    public void setProgressValue(int value) {
        // Example with progress at 40: 30 returns here, 55 is shown as "55%", 150 is clamped to
        // 100, and 0 is stored because it skips this check.
        if (value > 0 && value < progress) {
            return;
        }
        value = value > 100 ? 100 : value;
        // Before onCreate has run the title view is null, so the value is dropped and progress
        // keeps its old number.
        if(titleText != null) {
            progress = value;
            titleText.setText(progress + "%");
        }
    }

    public int getProgress() {
        return progress;
    }

    public void hideCancelLayout() {
        cancelLayout.setVisibility(View.GONE);
    }
}
