/*
 * Full-width centred dialog that reports a network error and offers to switch away from the
 * device's Wi-Fi. Choosing to switch disconnects Wi-Fi through WifiHelper, shows a loading dialog,
 * closes this dialog and starts checkHandler polling. The polling keeps running after dismissal
 * because nothing removes its messages. It hides the loading dialog once a connection appears, or
 * shows a failure toast after the retry limit. Both buttons first apply the not-show-again
 * checkbox.
 */
package com.torneren.V3.social.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.V3ContextWrapper;
import com.torneren.V3.WifiHelper;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.social.SocialPrefUtil;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.NetworkUtils;
import com.torneren.V3.widget.TopToast;

public class NetworkTipDialog extends Dialog {

    private static final int MSG_CHECK_NETWORK = 0x1235;
    /**
     * Counts retries after the first check, so up to 16 checks about one second apart run before
     * giving up.
     */
    private static final int MAX_RETRY_COUNT = 15;
    private Button changeNetButton;
    private Button getItButton;
    private CheckBox notShowAgainBox;
    private WifiHelper deviceController;
    private ConfirmLoadingDialog loadingDialog;
    private int retryCount = 0;

    public NetworkTipDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public NetworkTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
    }

    private void initViews() {
        setContentView(R.layout.dialog_network_tip);
        changeNetButton = (Button) findViewById(R.id.click_changeNet);
        getItButton = (Button) findViewById(R.id.click_getIt);
        notShowAgainBox = (CheckBox) findViewById(R.id.click_notShowAgain);
        ((TextView) findViewById(R.id.midtips_msg)).setText(R.string.social_network_error);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DeviceInfoUtils.getScreenWidth(getContext());
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);
        // Touching outside does not close the dialog, so a button must be chosen.
        setCanceledOnTouchOutside(false);
        V3ContextWrapper.applyLocale(getContext());
    }

    private void bindListeners() {
        changeNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotShowAgain();
                deviceController = WifiHelper.getInstance();
                showLoading(R.string.wifi_change_device_to_net);
                deviceController.disconnectWifi();
                checkHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 1000);
                dismiss();
            }
        });
        getItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotShowAgain();
                dismiss();
            }
        });
    }

    private void saveNotShowAgain() {
        if (notShowAgainBox.isChecked()) {
            SocialPrefUtil.resetNetworkTip(getContext());
        }
    }

    private void showLoading(int messageId) {
        // Created once and reused on later switches; the back key may cancel it, but an outside
        // touch may not.
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(getContext());
        }
        loadingDialog.show();
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessageResId(messageId);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // Polls the network state once a second until connected or the retries run out
    private Handler checkHandler = new Handler() {
        // Messages run on the looper of the thread that constructed the dialog, since the Handler
        // is created without an explicit looper.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_NETWORK:
                    boolean connected = NetworkUtils.isNetworkConnected(getContext());
                    if (connected) {
                        // Resetting the counter lets a later switch start a fresh count.
                        retryCount = 0;
                        dismissLoading();
                    } else {
                        // Each failed check increments retryCount; the check that finds it already
                        // at 15 stops polling, shows the failure toast and resets the counter to
                        // 0.
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            checkHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 1000);
                        } else {
                            retryCount = 0;
                            dismissLoading();
                            TopToast.showMessageRes(R.string.wifi_change_to_net_fail, false);
                        }
                    }
                    break;
            }
        }
    };
}
