/*
 * Shows nearby Wi-Fi scan results, or a manual-entry layout when the phone's hotspot is on. The
 * user fills an input dialog with a network name and password for the device. Choosing a list row
 * opens the dialog with that SSID filled in and locked, while the manual entry opens it empty. The
 * dialog reports back through onNameChanged, which sends the toggle, SSID and password as a Wi-Fi
 * command. isToggleOn, getConfirmMessage, onConfirmed and applySettings are hooks overridden from
 * WifiSettingBaseFragment, and each one reads the same inputDialog.
 */
package com.torneren.V3.more.setting.wifi;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torneren.V3.R;
import com.torneren.V3.WifiHelper;
import com.torneren.V3.dialog.InputDialog;
import com.torneren.V3.more.setting.SettingCallback;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

import java.util.List;

/**
 * Wifi无线连接状态设置
 */
public class WifiLanFragment extends WifiSettingBaseFragment implements AdapterView.OnItemClickListener,
        SettingCallback {

    private static final String fragmentTag = "SettingWifiWLANFragment";
    private View inputLayout;
    private TornerenHeadView headView;

    private WifiListAdapter wifiListAdapter;
    private ListView wifiListView;
    private InputDialog inputDialog;

    public static WifiLanFragment newInstance() {
        return new WifiLanFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_wifi_select, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        headView = ViewUtil.findView(view, R.id.head_view);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);

        inputLayout = ViewUtil.findView(view, R.id.input_wlan_layout);
        wifiListView = ViewUtil.findView(view, R.id.wifi_expand_listview);
        wifiListView.setOnItemClickListener(this);
        ViewUtil.setClickListener(view, R.id.input_wlan_point, this);
    }

    @Override
    protected void refresh() {
        WifiHelper wifiHelper = getWifiHelper();
        // With the hotspot on, the scan list is replaced by the manual input layout, and the
        // header's right button, which re-runs refresh, is hidden.
        if (wifiHelper.isHotspotEnabled()) {
            // 热点已经打开，需要切换到输入模式
            inputLayout.setVisibility(View.VISIBLE);
            wifiListView.setVisibility(View.INVISIBLE);
            headView.setRightDetialVisible(View.INVISIBLE);
        } else {
            wifiHelper.startScan();
            // The list is read right after the scan is requested; the filter flag is true when
            // CCGlobal.device is null or its support_wifi value is 1 or less.
            showWifiList(wifiHelper.getFilteredScanResults(CCGlobal.device == null || CCGlobal.device.getSupport_wifi() <= 1));
        }
    }

    private void showWifiList(List<ScanResult> scanResultList) {
        // The adapter is created once and afterwards only has its items replaced, so repeated
        // refreshes keep one adapter on the list.
        if (wifiListAdapter == null) {
            wifiListAdapter = new WifiListAdapter(getContext());
            wifiListView.setAdapter(wifiListAdapter);
        }
        wifiListAdapter.setItems(scanResultList);
        wifiListView.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.INVISIBLE);
        headView.setRightDetialVisible(View.VISIBLE);
        // An empty result still shows the list and leaves input mode; only a toast tells the user
        // nothing was found.
        if (CommonUtil.isListEmpty(scanResultList)) {
            TopToast.showMessageRes(R.string.setting_wifi_list_empty, false);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class gets every click first; the cases below add this page's back navigation,
        // refresh and manual entry.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_left_button:
                this.showPage(SettingWifiActivity.PAGE_MODE);
                break;
            case R.id.head_right_tv:
                refresh();
                break;
            case R.id.input_wlan_point:
                // A null scan result opens the dialog with no name filled in or locked.
                showApDialog(null);
                break;
        }
    }

    @Override
    public void onOptionSelected(int position, int requestCode) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScanResult scanResult = (ScanResult) parent.getItemAtPosition(position);
        if (scanResult != null) {
            showApDialog(scanResult);
        }
    }

    private void showApDialog(ScanResult scanResult) {
        Activity activity = getActivity();
        // No dialog is shown once the activity is gone or finishing, since it would have no window
        // to attach to.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is built once and reused, with this fragment as its input listener.
        if (inputDialog == null) {
            inputDialog = new InputDialog(getContext());
            inputDialog.setInputListener(this);
        }
        // Title, hints and error texts are set again after show() on every opening, so a reused
        // dialog is reset each time.
        inputDialog.show();
        inputDialog.showCheckBox();
        inputDialog.setTitleAndHints(R.string.setting_wifi_mode_point,
                R.string.setting_wifi_point_name, R.string.setting_wifi_point_pwd);
        inputDialog.setErrorResIds(R.string.setting_wifi_point_input_name, -1);
        if (scanResult != null) {
            inputDialog.setKeyAndLock(scanResult.SSID);
        }
    }

    @Override
    protected boolean isToggleOn() {
        // False until the dialog has been created at least once.
        return inputDialog != null && inputDialog.isCheckBoxChecked();
    }

    @Override
    protected String getConfirmMessage() {
        return getString(R.string.setting_wifi_ap_open_wlan, inputDialog.getKey());
    }

    @Override
    protected void onConfirmed() {
        DeviceInfoUtils.openWifiPicker(getContext());
        // Only a checked box also returns to the mode page after the picker is opened.
        if (inputDialog.isCheckBoxChecked()) {
            this.showPage(SettingWifiActivity.PAGE_MODE);
        }
    }

    @Override
    protected void applySettings() {
        // Without a device in CCGlobal nothing is stored.
        if (CCGlobal.device != null) {
            String wifiName = inputDialog.getKey();
            String wifiPassWord = inputDialog.getValue();
            CCGlobal.device.setWifi_ap_ssid(wifiName);
            CCGlobal.device.setWifi_ap_passwd(wifiPassWord);
        }
    }

    @Override
    public void onNameChanged(String ssid, String password) {
        // The checkbox becomes a 1/0 flag, e.g. a checked box gives combindContent(1, ssid,
        // password); a dialog not yet created counts as 0.
        int toggle = inputDialog != null && inputDialog.isCheckBoxChecked() ? 1 : 0;
        super.sendWifiCommand(UNIOCtrlDefs.Aw_wifi_ap_info.combindContent(toggle, ssid, password));
    }

    @Override
    protected String getPageName() {
        return WifiLanFragment.fragmentTag;
    }
}
