/*
 * Holds one WiFi direct switch whose state is stored in RecorderPreferences on the phone. refresh
 * loads the stored value while the change listener is detached, so filling in the switch does not
 * count as a user change. When the user flips it, checkListener stores the value and shows a
 * success toast. If the switch was turned on while CCGlobal reports WiFi AP mode with P2P support,
 * it also opens a dialog whose confirm button sends a request to the device. A successful reply of
 * type 41193 then sets CCGlobal.isOffLineMode.
 */
package com.torneren.V3.more.setting.wifi;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.more.setting.MoreSettingActivity;
import com.torneren.V3.more.setting.SettingItemFragment;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenSettingItemView;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

/**
 * <p><b>Packge:</b> com.torneren.V3.more.setting.wifi </p>
 * <p><b>Project:</b> TornerenV3 </p>
 * <p><b>Description:</b> WiFi 直连设置 </p>
 */

public class WifiDirectFragment extends SettingItemFragment implements View.OnClickListener {
    private TornerenSettingItemView wifiDirectItem;
    /**
     * Created on the first showConnectDialog call and reused afterwards. Its confirm button routes
     * back to onClick.
     */
    private ConfirmDialog confirmDialog;

    public static WifiDirectFragment newInstance() {
        return new WifiDirectFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_wifi_direct, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TornerenHeadView headView = (TornerenHeadView) view.findViewById(R.id.head_view);
        headView.setLeftClickListener(this);

        wifiDirectItem = (TornerenSettingItemView) view.findViewById(R.id.setting_wifi_direct);
        wifiDirectItem.setOnItemClickListener(this);
    }

    @Override
    protected void refresh() {
        // The listener is detached while the saved value is loaded, so loading writes nothing back
        // and shows no toast or dialog.
        wifiDirectItem.setToggleBtnCheckedListener(null);
        boolean isChecked = RecorderPreferences.getWifiDirectStatus(getContext());
        wifiDirectItem.setToggleChecked(isChecked);
        wifiDirectItem.setToggleBtnCheckedListener(checkListener);
    }

    private void showConnectDialog() {
        // Clears the success toast that checkListener has just shown before the dialog opens.
        TopToast.dismiss();
        // No dialog is shown once the host activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
        }
        confirmDialog.show();
        confirmDialog.setContentResId(R.string.setting_wifi_direct_dialog_connect);
        confirmDialog.setConfirmListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_confirm:
                // 请求设备切换到离线模式
                CCGlobal.sendIOCtrlMsgToDevs(41192, 2l);
                // The dialog closes right after sending. The result arrives later through
                // onIOCtrlMessage.
                confirmDialog.dismiss();
                break;
            case R.id.head_left_button:
                showPage(MoreSettingActivity.PAGE_MAIN);
                break;
            case R.id.setting_wifi_direct:

                wifiDirectItem.toggleChecked();
                break;
        }
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The preference is written and reported as a success at once. Nothing reaches the
            // device unless the dialog is confirmed.
            RecorderPreferences.setWifiDirectStatus(getContext(), isChecked);
            TopToast.showMessageRes(R.string.toast_set_success, true);
            // Turning the switch off, or failing either mode check, stops after the preference is
            // saved.
            if (CCGlobal.isWifiApMode() && CCGlobal.isSupportP2PMode()) {
                if (isChecked) showConnectDialog();
            }
        }
    };

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        int type = msg.getIOCTRLType();
        // Replies are ignored unless this page is visible and a device model exists.
        if (userVisible && CCGlobal.device != null) {
            if (type == 41193) {
                UNIOCtrlDefs.AW_cdr_cmd_resp responseData = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                // A response value of 0 counts as success, and only then is the offline flag set.
                // This class sets that flag but never clears it.
                boolean open = responseData.value == 0;
                showResultToast(open);
                if (open) CCGlobal.isOffLineMode = true;
            }
        }
    }

    @Override
    protected String getPageName() {
        return "SettingWifiDirectFragment";
    }
}
