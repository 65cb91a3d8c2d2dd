/*
 * A confirmation-style dialog that tells the user OBD checking is not supported. The layout is
 * inflated in onCreate, the left button always dismisses it, and the window width is set to the
 * screen's shorter side. The content text and the right button are set up by the caller through
 * the public setters.
 */
package com.torneren.V3.obd;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.V3ContextWrapper;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;

/**
 * OBD不支持提示对话框
 */
public class OBDUnsupportDialog extends Dialog {

    private Button leftButton;
    private Button rightButton;
    private TextView contentTv;

    /**
     * Uses the confirm_dialog style unless the caller gives another one.
     */
    public OBDUnsupportDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public OBDUnsupportDialog(Context context, int style) {
        super(context, style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_obd_unsupport);
        leftButton = ViewUtil.findView(this, R.id.dialog_left_button);
        rightButton = ViewUtil.findView(this, R.id.dialog_right_button);
        contentTv = ViewUtil.findView(this, R.id.content);
        // Lets long content scroll inside the text view instead of making the dialog grow.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sets the width to the screen's shorter side so the dialog keeps the same width in
        // portrait and landscape, and onWindowAttributesChanged applies the change.
        lp.width = DeviceInfoUtils.getScreenMinSide(getContext());
        dialogWindow.setGravity(Gravity.CENTER);
        onWindowAttributesChanged(lp);

        V3ContextWrapper.applyLocale(getContext());
    }

    /**
     * The button fields are only set in onCreate, so this and the other setters must be called
     * after the dialog has been created, for example after show().
     */
    public void setRightButtonVisible(boolean visibale) {
        rightButton.setVisibility(visibale ? View.VISIBLE : View.GONE);
    }

    public void setContent(int contentId) {
        contentTv.setText(contentId);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
