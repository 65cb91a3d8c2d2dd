/*
 * Shows a network notice with one button that only dismisses it and a checkbox whose every toggle
 * is written to RecorderPreferences through setResolutionDialogShowed. The message is left-aligned
 * and set from a fixed string, and a second button in the layout is hidden. The static isShown
 * flag turns true on show() and nothing in this class sets it back, so it reports whether any
 * instance has been shown in this process.
 */
package com.torneren.V3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.util.ViewUtil;

public class TipsWithCheckDialog extends Dialog {

    private Button changeNetButton;
    private CheckBox notShowAgainBox;
    public static boolean isShown;

    public TipsWithCheckDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public TipsWithCheckDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_network_tip);
        changeNetButton = ViewUtil.findView(this, R.id.click_changeNet);

        changeNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        notShowAgainBox = ViewUtil.findView(this, R.id.click_notShowAgain);
        notShowAgainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change stores the current state, so unchecking after checking writes false
                // again; the application context is used rather than the dialog's.
                RecorderPreferences.setResolutionDialogShowed(TornerenApplication.getAppContext() , isChecked);
            }
        });

        TextView messageView = ViewUtil.findView(this, R.id.midtips_msg);
        setupMessage(messageView);

        findViewById(R.id.click_getIt).setVisibility(View.GONE);
    }

    private void setupMessage(TextView messageView) {
        // The cast requires the message view's parent in the layout to be a LinearLayout,
        // otherwise it throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageView.getLayoutParams();
        params.gravity = Gravity.LEFT;
        messageView.setLayoutParams(params);

        messageView.setText(R.string.notice_connect_device_msg);
    }

    @Override
    public void show() {
        super.show();
        isShown = true;
    }
}
