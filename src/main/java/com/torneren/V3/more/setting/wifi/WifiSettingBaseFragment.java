/*
 * Shared base for WiFi sub-pages that send an AP info buffer to the device and react to its reply.
 * Subclasses build the buffer and call sendWifiCommand. onIOCtrlMessage checks the reply of type
 * 41155 and shows a result toast. On success it calls applySettings, then, if isToggleOn, shows a
 * confirm dialog with getConfirmMessage whose confirm button leads to onConfirmed. The class also
 * supplies a WifiHelper fetched on first use and page switching through the host activity.
 */
package com.torneren.V3.more.setting.wifi;

import android.os.Message;
import android.view.View;

import com.torneren.V3.R;
import com.torneren.V3.WifiHelper;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.more.setting.SettingItemFragment;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

/**
 * <p><b>Packge:</b> com.torneren.V3.more.setting.wifi </p>
 * <p><b>Project:</b> TornerenV3 </p>
 * <p><b>Description:</b> WiFi 设置页基类 </p>
 */

public abstract class WifiSettingBaseFragment extends SettingItemFragment {

    private WifiHelper wifiHelper;
    private ConfirmDialog confirmDialog;

    @Override
    public void onClick(View view) {
        // Only the dialog's confirm button is handled here; subclasses that override onClick call
        // super and then handle their own view ids.
        if (view.getId() == R.id.dialog_button_confirm) {
            // The dialog is closed before onConfirmed runs, since onConfirmed may switch pages or
            // start another screen.
            dismissDialog(confirmDialog);
            onConfirmed();
        }

    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        // WiFi 信息设置结果
        if (msg.getIOCTRLType() == 41155) {
            UNIOCtrlDefs.AW_cdr_cmd_resp responseData = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
            // A response value of 0 counts as success. Any other value only shows the failure
            // toast and skips both applySettings and the dialog.
            showResultToast(responseData.value == 0);
            if (responseData.value == 0) {
                applySettings();
                if (isToggleOn()) {
                    showConfirmDialog();
                }
            }
        }
    }

    /**
     * 获取手机Wifi配置接口
     *
     * @return 接口
     */
    protected WifiHelper getWifiHelper() {
        // Fetched on first use and kept for later calls.
        if (wifiHelper == null) {
            wifiHelper = WifiHelper.getInstance();
        }
        return wifiHelper;
    }

    private void showConfirmDialog() {
        // No dialog is shown once the host activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getContext());
        }
        confirmDialog.show();
        // Confirming routes to onClick, which then calls onConfirmed.
        confirmDialog.setConfirmListener(this);
        confirmDialog.setContent(getConfirmMessage());
    }

    @Override
    protected void onHandleMessage(Message msg) {
    }

    @Override
    protected void showPage(int position) {
        // Assumes the host is SettingWifiActivity; switching is skipped while the fragment is
        // detached.
        SettingWifiActivity parent = (SettingWifiActivity) getActivity();
        if (parent != null) {
            parent.switchPage(position);
        }
    }

    /**
     * 发送WiFi命令
     *
     * @param buffer 缓存数据
     */
    protected void sendWifiCommand(byte[] buffer) {
        // Sent to the current CCGlobal.deviceSid as type 41154. The declared length is
        // Aw_wifi_ap_info's fixed total size rather than buffer.length.
        CCGlobal.sendIOCtrlMsgToDevs(new IOCtrlMessage(CCGlobal.deviceSid,
                41154, buffer, UNIOCtrlDefs.Aw_wifi_ap_info.getTotalSize()));
    }

    /**
     * 应用设置项
     */
    protected abstract void applySettings();

    /**
     * 即将开始执行连接操作
     */
    protected abstract void onConfirmed();

    /**
     * 切换按钮是否开启状态
     *
     * @return 是否打开
     */
    protected abstract boolean isToggleOn();

    /**
     * 获取当前确认框显示提示语
     *
     * @return 提示语
     */
    protected abstract String getConfirmMessage();
}
