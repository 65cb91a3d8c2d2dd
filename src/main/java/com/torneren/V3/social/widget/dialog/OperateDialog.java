/*
 * Bottom-anchored, full-width action sheet with two text options, an optional third option and a
 * cancel button, sliding in with a bottom window animation. Views are looked up in onCreate, which
 * Dialog runs on the first show, so the setters here only work after that. Calling them earlier
 * dereferences null fields.
 */
package com.torneren.V3.social.widget.dialog;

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
import com.torneren.V3.V3ContextWrapper;
import com.torneren.V3.util.DeviceInfoUtils;

public class OperateDialog extends Dialog {

    private Button cancelButton;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private View thirdDivider;

    public OperateDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public OperateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_operation);
        cancelButton = (Button) findViewById(R.id.operate_cancel);
        firstText = (TextView) findViewById(R.id.operate_first);
        secondText = (TextView) findViewById(R.id.operate_second);
        thirdDivider = findViewById(R.id.third_divider);
        thirdText = (TextView) findViewById(R.id.operate_third);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DeviceInfoUtils.getScreenWidth(getContext());
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setWindowAnimations(R.style.style_bottom_window_animation);
        this.onWindowAttributesChanged(lp);
        V3ContextWrapper.applyLocale(getContext());
    }

    public void setTexts(String text, String content) {
        firstText.setText(text);
        secondText.setText(content);
    }

    /**
     * Reveals the divider and the third option together and gives the option its own listener;
     * setThirdButtonRes does the same from a string resource.
     */
    public void setThirdButton(String text, View.OnClickListener listener) {
        thirdDivider.setVisibility(View.VISIBLE);
        thirdText.setVisibility(View.VISIBLE);
        thirdText.setText(text);
        thirdText.setOnClickListener(listener);
    }

    public void setThirdButtonRes(int textRes, View.OnClickListener listener) {
        thirdDivider.setVisibility(View.VISIBLE);
        thirdText.setVisibility(View.VISIBLE);
        thirdText.setText(textRes);
        thirdText.setOnClickListener(listener);
    }

    /**
     * One listener serves the first, second and cancel views, so the callback must tell them apart
     * by the clicked view. The third option is not covered here, and nothing in this class
     * dismisses the dialog on click.
     */
    public void setAllClickListeners(View.OnClickListener listener) {
        firstText.setOnClickListener(listener);
        secondText.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }
}
