/*
 * Main WiFi settings page. It has a connection-mode switch mirroring the device's
 * wifi_connect_mode, a line showing the AP name and password stored on the device model, and rows
 * that open the AP and point pages. Tapping the switch row does not toggle the switch directly:
 * onModeClicked picks one of three dialogs, and only the confirm button flips the switch, whose
 * listener sends the mode to the device. A failing reply flips the switch back without sending
 * again. A successful reply runs applyMode, which opens the phone's WiFi picker or hotspot
 * depending on the mode and the phone's current network.
 */
package com.torneren.V3.more.setting.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.WifiHelper;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.more.setting.SettingItemFragment;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenSettingItemView;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

/**
 * <p><b>Packge:</b> com.torneren.V3.more.setting.wifi </p>
 * <p><b>Project:</b> TornerenV3 </p>
 * <p><b>Description:</b> WiFi设置Fragment </p>
 */
public class WifiModeFragment extends SettingItemFragment {
    private static final String TAG = "SettingWifiModeFragment";

    /**
     * The dialog kinds chosen in onModeClicked: EMPTY when no AP name is stored, CLOSE when the
     * mode is above zero, OPEN otherwise.
     */
    private static final int DIALOG_EMPTY = 0;
    private static final int DIALOG_OPEN = 1;
    private static final int DIALOG_CLOSE = 2;

    private WifiHelper wifiHelper = WifiHelper.getInstance();

    private TextView infoView;
    private ConfirmDialog confirmDialog;
    private TornerenSettingItemView modeItem;

    /**
     * Sends 1 when checked and 0 otherwise. refresh and the failure path in onIOCtrlMessage detach
     * it while setting the switch, so only user-driven changes reach the device.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // 设置连接模式
            CCGlobal.sendIOCtrlMsgToDevs(41156, (long) (isChecked ? 1 : 0));
        }
    };

    public static WifiModeFragment newInstance() {
        return new WifiModeFragment();
    }

    @Override
    protected void refresh() {
        modeItem.setToggleBtnCheckedListener(null);
        if (CCGlobal.isDeviceConnect()) {
            // Any mode value above zero shows the switch on. For example, 0 shows off and 1 shows
            // on.
            boolean isConnect = CCGlobal.device.getWifi_connect_mode() > 0;
            modeItem.setToggleChecked(isConnect);
            // The info line is hidden when no AP name is stored; otherwise it shows the stored
            // name and password.
            if (StringUtils.isEmpty(CCGlobal.device.getWifi_ap_ssid())) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.VISIBLE);
                String info = getString(R.string.setting_wifi_ap_config,
                        CCGlobal.device.getWifi_ap_ssid(), CCGlobal.device.getWifi_ap_passwd());
                infoView.setText(info);
            }
        } else {
            // Without a connected device the switch shows off and the info line is hidden.
            modeItem.setToggleChecked(false);
            infoView.setVisibility(View.GONE);
        }
        modeItem.setToggleBtnCheckedListener(checkListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_button:
                showPage(SettingWifiActivity.PAGE_EXIT);
                break;
            case R.id.setting_wifi_mode:
                onModeClicked();
                break;
            case R.id.setting_wifi_ap_item:
                // The AP and point pages open only when checkDeviceStatus passes.
                if (CCGlobal.checkDeviceStatus()) {
                    showPage(SettingWifiActivity.PAGE_AP);
                }
                break;
            case R.id.setting_wifi_point_item:
                if (CCGlobal.checkDeviceStatus()) {
                    showPage(SettingWifiActivity.PAGE_POINT);
                }
                break;
            case R.id.dialog_button_confirm:
                // In the DIALOG_EMPTY case no AP name is stored, so confirming only closes the
                // dialog. Otherwise the switch flips, and that change goes through checkListener
                // to send the new mode.
                if (!StringUtils.isEmpty(CCGlobal.device.getWifi_ap_ssid())) {
                    modeItem.toggleChecked();
                }
                dismissDialog(confirmDialog);
                break;
        }

    }

    private void onModeClicked() {
        if (CCGlobal.checkDeviceStatus()) {
            if (StringUtils.isEmpty(CCGlobal.device.getWifi_ap_ssid())) {
                showDialog(DIALOG_EMPTY);
            } else if (CCGlobal.device.getWifi_connect_mode() > 0) {
                showDialog(DIALOG_CLOSE);
            } else {
                showDialog(DIALOG_OPEN);
            }
        }
    }

    private void showDialog(int dialogType) {
        // No dialog is shown once the host activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getContext());
        }
        confirmDialog.show();
        // The confirm button routes to the dialog_button_confirm case in onClick.
        confirmDialog.setConfirmListener(this);
        switch (dialogType) {
            case DIALOG_EMPTY:
                // The dialog is reused, so each type resets the cancel button: EMPTY hides it and
                // the other two show it again.
                confirmDialog.hideCancelButton();
                confirmDialog.setContentResId(R.string.setting_wifi_ap_info_empty);
                break;
            case DIALOG_OPEN:
                confirmDialog.findViewById(R.id.dialog_button_cancel).setVisibility(View.VISIBLE);
                // The wording depends on whether the phone's hotspot already uses the stored AP
                // name.
                if (isHotspotActive()) {
                    String open = getString(R.string.setting_wifi_ap_open_mobile,
                            CCGlobal.device.getWifi_ap_ssid());
                    confirmDialog.setContent(open);
                } else {
                    String open = getString(R.string.setting_wifi_ap_open_wlan,
                            CCGlobal.device.getWifi_ap_ssid());
                    confirmDialog.setContent(open);
                }
                break;
            case DIALOG_CLOSE:
                confirmDialog.findViewById(R.id.dialog_button_cancel).setVisibility(View.VISIBLE);
                confirmDialog.setContentResId(R.string.setting_wifi_ap_close);
                break;
        }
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

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        int type = msg.getIOCTRLType();
        // 连接模式设置结果
        if (type == 41157) {
            UNIOCtrlDefs.AW_cdr_cmd_resp responseData = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
            // A response value of 0 counts as success; any other value is a failure.
            showResultToast(responseData.value == 0);
            if (responseData.value != 0) {
                // The switch is reverted with the listener detached, so the revert is not sent as
                // a new mode.
                modeItem.setToggleBtnCheckedListener(null);
                boolean isChecked = modeItem.isToggleChecked();
                modeItem.setToggleChecked(!isChecked);
                modeItem.setToggleBtnCheckedListener(checkListener);
            } else {
                applyMode();
            }
        }
    }

    private void applyMode() {
        // With mode above zero the WiFi picker opens. With mode zero: if the phone's hotspot uses
        // the stored AP name, the hotspot is enabled, and a false result opens airplane-mode
        // settings. Otherwise the picker opens unless the phone is already connected to that name,
        // in which case nothing happens.
        if (CCGlobal.device.getWifi_connect_mode() > 0) {
            DeviceInfoUtils.openWifiPicker(getContext());
        } else {
            if (isHotspotActive()) {
                boolean isAirPlaneOn = wifiHelper.setHotspotEnabled(true);
                if (!isAirPlaneOn) {
                    Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    startActivity(intent);
                }
            } else if (!isWlanActive()) {
                DeviceInfoUtils.openWifiPicker(getContext());
            }
        }
    }

    /**
     * True only when the stored AP name equals the phone's current hotspot SSID. A null stored
     * name gives false.
     */
    private boolean isHotspotActive() {
        String ssid = CCGlobal.device.getWifi_ap_ssid();
        String hotspotSsid = wifiHelper.getHotspotSsid();
        return ssid != null && ssid.equals(hotspotSsid);
    }

    /**
     * The same comparison, made against the SSID of the phone's current WiFi connection.
     */
    private boolean isWlanActive() {
        String ssid = CCGlobal.device.getWifi_ap_ssid();
        String wifiSsid = wifiHelper.getCurrentSsid();
        return ssid != null && ssid.equals(wifiSsid);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_wifi_mode, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TornerenHeadView headView = ViewUtil.findView(view, R.id.head_view);
        headView.setLeftClickListener(this);

        modeItem = ViewUtil.findView(view, R.id.setting_wifi_mode);
        // This click goes to onClick and onModeClicked, which open a dialog rather than toggling
        // the switch.
        modeItem.setOnClickListener(this);

        infoView = ViewUtil.findView(view, R.id.setting_wifi_info);

        ViewUtil.setClickListener(view, R.id.setting_wifi_ap_item, this);
        ViewUtil.setClickListener(view, R.id.setting_wifi_point_item, this);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
