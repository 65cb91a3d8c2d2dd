/*
 * Builds a centred dialog from dialog_packet_async. The cancel view closes it, and the caller can
 * attach one listener to both the async view and the refresh view.
 */
package com.torneren.V3.route.packet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torneren.V3.R;
import com.torneren.V3.V3ContextWrapper;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;

/**
 * 行车数据对话框
 */
public class PacketAsyncDialog extends Dialog {

    public PacketAsyncDialog(Context context) {
        // Falls back to the confirm_dialog style.
        this(context, R.style.confirm_dialog);
    }

    public PacketAsyncDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }

    private void setupWindow() {
        setContentView(R.layout.dialog_packet_async);

        ViewUtil.setClickListener(this, R.id.packet_cancel_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Setting the width to the shorter screen side gives the same width in portrait and
        // landscape.
        lp.width = DeviceInfoUtils.getScreenMinSide(getContext());
        window.setGravity(Gravity.CENTER);
        // Passes the changed attributes on to the window.
        onWindowAttributesChanged(lp);
        V3ContextWrapper.applyLocale(getContext());
    }

    /**
     * The content view is set in onCreate, which runs the first time the dialog is shown, so the
     * two views can be reached only after that.
     */
    public void setAsyncClickListener(View.OnClickListener listener) {
        ViewUtil.setClickListener(this, R.id.packet_async_view, listener);
        ViewUtil.setClickListener(this, R.id.packet_refresh_view, listener);
    }

}
