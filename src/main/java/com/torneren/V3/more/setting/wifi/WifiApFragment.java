/*
 * Edits the hotspot name, password and on/off flag sent to the device. After the device accepts
 * them, it offers to start the phone's own hotspot with that configuration. refresh reads the
 * phone's hotspot configuration through the base class's WifiHelper to fill the name and password
 * rows. The save button encodes the rows and sends them through sendWifiCommand. On a successful
 * reply the base class calls applySettings and, when the toggle is on, shows a confirm dialog
 * whose confirmation lands in onConfirmed.
 */
package com.torneren.V3.more.setting.wifi;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenSettingItemView;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

/**
 * <p><b>Packge:</b> com.torneren.V3.more.setting.wifi </p>
 * <p><b>Project:</b> TornerenV3 </p>
 * <p><b>Description:</b> WiFi 热点设置 </p>
 */

public class WifiApFragment extends WifiSettingBaseFragment {
    private static final String TAG = "SettingWifiApFragment";

    /**
     * Holds the configuration last read in refresh and is passed to enableHotspot in onConfirmed.
     * It is null if that read returned null or refresh has not run yet.
     */
    private WifiConfiguration wifiConfig;

    private TornerenSettingItemView modeItem;
    private TornerenSettingItemView nameItem;
    private TornerenSettingItemView pwdItem;

    public static WifiApFragment newInstance() {
        return new WifiApFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_wifi_ap, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TornerenHeadView headView = ViewUtil.findView(view, R.id.head_view);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);

        nameItem = ViewUtil.findView(view, R.id.setting_wifi_ap_name);
        pwdItem = ViewUtil.findView(view, R.id.setting_wifi_ap_pwd);
        modeItem = ViewUtil.findView(view, R.id.setting_wifi_ap_mode);
        // The switch starts checked, the same as refresh leaves it.
        modeItem.setToggleChecked(true);
        modeItem.setOnClickListener(this);
    }

    @Override
    protected void refresh() {
        wifiConfig = getWifiHelper().getHotspotConfiguration();
        // If the configuration, its SSID or its key-management set is missing, the name and
        // password rows keep what they showed before; only the toggle below is reset.
        if (wifiConfig != null && wifiConfig.SSID != null && wifiConfig.allowedKeyManagement != null) {
            nameItem.setSettingItemValue(wifiConfig.SSID);
            String pwd;
            // For KeyMgmt.NONE the first WEP key slot is shown; for any other key management the
            // pre-shared key is shown.
            if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
                pwd = wifiConfig.wepKeys[0];
            } else {
                pwd = wifiConfig.preSharedKey;
            }
            // A tag equal to TAG marks that the row shows the placeholder string rather than a
            // real password. saveSettings and applySettings check it so they use an empty password
            // instead of the placeholder text.
            if (TextUtils.isEmpty(pwd)) {
                pwdItem.setSettingItemValue(R.string.setting_wifi_point_pwd_empty);
                pwdItem.setTag(TAG);
            } else {
                pwdItem.setSettingItemValue(pwd);
                pwdItem.setTag(null);
            }
        }
        // Each refresh checks the switch again, undoing any earlier tap on the mode row.
        modeItem.setToggleChecked(true); // 热点模式默认开启
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.head_left_button:
                showPage(SettingWifiActivity.PAGE_MODE);
                break;

            case R.id.head_right_tv:
                // Saving happens only when CCGlobal.checkDeviceStatus() returns true; otherwise
                // the tap does nothing here.
                if (CCGlobal.checkDeviceStatus()) {
                    saveSettings();
                }
                break;

            case R.id.setting_wifi_ap_mode:
                modeItem.toggleChecked();
                break;
        }
    }

    /**
     * The rows are not committed anywhere here. The device's reply is handled in
     * WifiSettingBaseFragment, which calls applySettings only on success.
     */
    private void saveSettings() {
        String name = nameItem.getSettingItemValue();
        String pwd = pwdItem.getSettingItemValue();
        if (pwdItem.getTag() != null) {
            pwd = ""; // 保存密码为空的进来 需要保存为空
        }
        // The flag is 1 when the switch is checked and 0 otherwise. Aw_wifi_ap_info encodes it
        // together with the name and password.
        byte[] buffer = UNIOCtrlDefs.Aw_wifi_ap_info.combindContent(modeItem.isToggleChecked() ? 1 : 0, name, pwd);
        super.sendWifiCommand(buffer);
    }

    @Override
    protected boolean isToggleOn() {
        return modeItem != null && modeItem.isToggleChecked();
    }

    @Override
    protected String getConfirmMessage() {
        return getString(R.string.setting_wifi_ap_open_ensure);
    }

    @Override
    protected void onConfirmed() {
        // If enableHotspot returns false, the system airplane-mode settings screen opens. In
        // either case the page then returns to PAGE_MODE.
        boolean isAirPlaneOn = getWifiHelper().enableHotspot(wifiConfig, true);
        if (!isAirPlaneOn) {
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            startActivity(intent);
        }
        showPage(SettingWifiActivity.PAGE_MODE);
    }

    @Override
    protected void applySettings() {
        // Runs after a successful reply. The device model caches the name and password shown on
        // screen, with an empty password in place of the placeholder.
        if (CCGlobal.device != null) {
            String name = nameItem.getSettingItemValue();
            String pwd = pwdItem.getSettingItemValue();
            if (pwdItem.getTag() != null) {
                pwd = "";
            }
            CCGlobal.device.setWifi_ap_ssid(name);
            CCGlobal.device.setWifi_ap_passwd(pwd);
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
