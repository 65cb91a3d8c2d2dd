/*
 * Shows which of two screen-off modes the connected device uses and lets the user switch between
 * them by sending command 41086 with 0 or 1. refresh() reads the mode from the shared
 * CCGlobal.device and marks the matching row with a check icon through applyShutdownMode. A click
 * only sends the request. The check mark moves, and the mode kept in CCGlobal.device is updated,
 * when a type 41087 reply reports success. Choosing the OBD mode is refused when the device
 * reports no OBD support, and a warning dialog follows the request when no OBD unit is present.
 */
package com.torneren.V3.more.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.obd.OBDUnsupportDialog;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

/**
 * 熄屏方式设置
 *
 */
public class ShutdownSettingFragment extends SettingItemFragment {
    public static final String FRAGMENT_NAME = "SettingShutdownFragment";

    private TextView obdModeText;
    private TextView vibrateModeText;
    private OBDUnsupportDialog obdUnsupportDialog;

    public static ShutdownSettingFragment newInstance() {
        return new ShutdownSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_more_shut_down, container, false);
        TornerenHeadView headView = ViewUtil.findView(view, R.id.head_view);
        headView.setLeftClickListener(this);

        obdModeText = ViewUtil.findView(view, R.id.mode_of_obd);
        vibrateModeText = ViewUtil.findView(view, R.id.mode_of_vibrate);

        obdModeText.setOnClickListener(this);
        vibrateModeText.setOnClickListener(this);

        ViewUtil.setClickListener(view, R.id.obd_uncompatible, this);

        return view;
    }

    @Override
    protected void refresh() {
        // Without a device the mode falls back to 0, so the vibrate row shows as checked.
        int shutdownMode = CCGlobal.device == null ? 0 : CCGlobal.device.getShutdown_mode();
        applyShutdownMode(shutdownMode);
    }

    /**
     * 设置当前熄屏方式
     * @param mode  熄屏方式：0-震动模式；1-OBD模式
     */
    private void applyShutdownMode(int mode) {
        // Any positive mode checks the OBD row, and 0 or a negative value checks the vibrate row.
        // Passing 0 as a drawable resource clears the icon from the other row.
        if (mode > 0) {
            vibrateModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            obdModeText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.mipmap.icon_por_set_checked, 0);
        } else {
            vibrateModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_por_set_checked, 0);
            obdModeText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
        }
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        // Replies are dropped while the page is hidden, detached from its activity or has no
        // device, so no view or toast is touched then.
        if (!userVisible || !isAdded() || CCGlobal.device == null) {
            return;
        }

        int type = msg.getIOCTRLType();
        if (type == 41087) {
            // A reply value of 0 means success. Any other value shows the failure toast and leaves
            // the stored mode and the check mark unchanged.
            boolean bResult = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData()).value == 0;
            TopToast.showMessageRes(bResult ? R.string.toast_set_success : R.string.toast_set_fail, bResult);
            if (bResult) {
                // The reply carries no mode, so the new one is derived by CCGlobal.getOppValue
                // from the mode currently stored on the device, written back, and then the rows
                // are redrawn.
                int shutdownMode = CCGlobal.getOppValue(CCGlobal.device.getShutdown_mode());
                CCGlobal.device.setShutdown_mode(shutdownMode);
                applyShutdownMode(shutdownMode);
            }
        }
    }

    @Override
    protected String getPageName() {
        return FRAGMENT_NAME;
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                showPage(MoreSettingActivity.PAGE_MAIN);
                break;
            case R.id.mode_of_obd:
                // Nothing is sent when the device check fails or when OBD mode (1) is already set.
                if (CCGlobal.checkDeviceStatus() && CCGlobal.device.getShutdown_mode() != 1) {
                    if (CCGlobal.device.getSupport_obd() <= 0) {
                        TopToast.showMessageRes(R.string.setting_unsupport_obd, false);
                        return;
                    }
                    CCGlobal.sendIOCtrlMsgToDevs(41086, 1L);

                    // The request has already been sent at this point; the dialog only warns and
                    // does not cancel the switch.
                    if (CCGlobal.device.getHave_obd() <= 0) {
                        showObdUnsupportDialog();
                    }
                }
                break;
            case R.id.mode_of_vibrate:
                // The request is sent only when the mode is not already 0.
                if (CCGlobal.checkDeviceStatus() && CCGlobal.device.getShutdown_mode() != 0) {
                    CCGlobal.sendIOCtrlMsgToDevs(41086, 0L);
                }
                break;
            case R.id.obd_uncompatible:
                openObdUnsupportedList();
                break;
            default:
                break;
        }
    }

    /**
     * 显示OBD不兼容提醒对话框。
     */
    private void showObdUnsupportDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The dialog is built on first use and reused on later clicks.
        if (obdUnsupportDialog == null) {
            obdUnsupportDialog = new OBDUnsupportDialog(getContext());
        }
        obdUnsupportDialog.show();
        obdUnsupportDialog.setRightButtonVisible(false);
    }

    /**
     * 打开OBD兼容性查询列表。
     */
    private void openObdUnsupportedList() {
        String allUrl = HostConfig.getObdUnsupportUrl(TornerenApplication.getAppContext());
        // The bundled asset page is used when no list address is configured or the phone is in
        // Wi-Fi AP mode; otherwise the configured address is opened.
        String url = StringUtils.isEmpty(allUrl)
                || CCGlobal.isWifiApMode() ? "android_asset/torneren_obd_unsupported.html" : allUrl;
        showWebPage(R.string.more_obd_uncompatible_list, url);
    }

}
