/*
 * Shows the main settings list for a connected recorder and turns each row tap into a local
 * preference change, a move to a sub-page, an option dialog, or a command sent through
 * CCGlobal.sendIOCtrlMsgToDevs. A tap saves the row, its position and a cleared pending value in
 * fields. onOptionSelected then fills pendingValue, and onIOCtrlMessage reads those same fields
 * when the device answers to update the row, the CCGlobal.device state and the adapter.
 * Device-side rows change only after a reply with status zero, while app-side switches change at
 * once. Reset and reboot each need a confirmation dialog first, and reset finishes on a delayed
 * handler message.
 */
package com.torneren.V3.more.setting;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.more.setting.options.OptionTables;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.more.setting.options.SettingItemLists;
import com.torneren.V3.obd.OBDUnsupportDialog;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.widget.recycler.GridSpacingItemDecoration;
import com.torneren.V3.util.ViewUtil;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class SettingMainFragment extends SettingItemFragment implements MultiItemTypeAdapter.OnItemClickListener {
    private RecyclerView itemList;
    private SettingListAdapter adapter;
    /**
     * Position and item of the last accepted tap. Every reply handler updates this row, so these
     * fields must still point at the tapped row when its reply arrives.
     */
    private int selectedPosition = -1;
    /**
     * Value last sent to the device, reset to -1 on each tap until an option is chosen. For codes
     * with a lookup table it holds the device value, not the list index, and the reply handler
     * turns it back into an index with the matching find lookup.
     */
    private int pendingValue = -1;
    private SettingItem selectedItem;
    /**
     * Dialogs are created on first use and then reused on later calls.
     */
    private ConfirmDialog rebootDialog;
    private ConfirmDialog resetConfirmDialog;
    private ConfirmLoadingDialog loadingDialog;
    private OBDUnsupportDialog obdUnsupportedDialog;

    public static SettingMainFragment newInstance() {
        return new SettingMainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TornerenHeadView headView = ViewUtil.findView(view, R.id.head_view);
        headView.setLeftClickListener(this);

        itemList = ViewUtil.findView(view, R.id.setting_item_list);
        itemList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds 5 dp of spacing on the left and right of each row, converted to pixels for the
        // current screen.
        itemList.addItemDecoration(new GridSpacingItemDecoration(ViewUtil.dpToPx(getContext(), 5), GridSpacingItemDecoration.TYPE_LEFT_RIGHT));
    }

    @Override
    protected void refresh() {
        // The first call creates the adapter and sets this fragment as its click listener. Later
        // calls swap the new data into the same adapter, so the listener stays attached.
        List<SettingItem> items = SettingItemLists.getAllSettings(getContext());
        if (adapter == null) {
            adapter = SettingListAdapter.create(getContext(), items);
            adapter.setOnItemClickListener(this);
            itemList.setAdapter(adapter);
        } else {
            adapter.setData(items);
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Rows without a positive extra code ignore taps and leave the previous selection
        // unchanged.
        SettingItem item = adapter.getItem(position);
        if (item == null || item.getExtra() <= 0) {
            return;
        }
        this.selectedItem = item;
        this.selectedPosition = position;
        // Clears any value left from an earlier option choice before this row's command is built.
        this.pendingValue = -1;

        int extra = item.getExtra();
        switch (extra) {
            // Code 100 is saved as the selection but triggers nothing else.
            case 100:
                break;
            case 101:
                // Pages that talk to the device open only when CCGlobal.checkDeviceStatus()
                // passes. The units, safety, storage and Wi-Fi direct pages open without that
                // check.
                if (CCGlobal.checkDeviceStatus()) {
                    showPage(MoreSettingActivity.PAGE_WIFI_PASSWORD);
                }
                break;
            case 102:
                if (CCGlobal.checkDeviceStatus()) {
                    showPage(MoreSettingActivity.PAGE_SHUTDOWN);
                }
                break;
            case 103:
            case 105:
                // app-side switches, stored locally without a device command
                item.toggle();
                applyBooleanSetting(extra, item.isChecked());
                adapter.notifyItemChanged(position);
                showResultToast(true);
                break;
            case 104:
                // Same local toggle as codes 103 and 105. It also warns with the OBD dialog when
                // the switch is turned on and CCGlobal reports support without OBD data.
                item.toggle();
                applyBooleanSetting(extra, item.isChecked());
                adapter.notifyItemChanged(position);
                showResultToast(true);
                if (item.isChecked() && CCGlobal.isSupportButNoOBDData()) {
                    showObdUnsupportedDialog();
                }
                break;
            case 106:
                showPage(MoreSettingActivity.PAGE_UNITS);
                break;
            case 107:
                if (CCGlobal.checkDeviceStatus()) {
                    showPage(MoreSettingActivity.PAGE_VOLTAGE);
                }
                break;
            case 108:
                showPage(MoreSettingActivity.PAGE_SAFETY);
                break;
            case 109:
                showPage(MoreSettingActivity.PAGE_STORAGE);
                break;
            case 111:
                if (CCGlobal.checkDeviceStatus()) {
                    showPage(MoreSettingActivity.PAGE_GSENSOR);
                }
                break;
            case 112:
                showPage(MoreSettingActivity.PAGE_WIFI_DIRECT);
                break;
            case 40961:
                // Both recording options are refused while recording is active. Because of &&
                // short-circuiting, isRecordingBlocked and its toast run only after the device
                // check passes.
                if (CCGlobal.checkDeviceStatus() && !isRecordingBlocked()) {
                    showOptionDialog(item.getItems(), extra, item.getValueIndex());
                }
                break;
            case 40963:
                if (CCGlobal.checkDeviceStatus() && !isRecordingBlocked()) {
                    showOptionDialog(item.getItems(), extra, item.getValueIndex());
                }
                break;
            case 40973:
                if (CCGlobal.checkDeviceStatus()) {
                    // Switch rows send the value for the opposite of the current state and leave
                    // the row as it is until the reply. For example, an unchecked row sends 0; the
                    // 40974 reply then toggles the row to checked and stores 0 as record_sound.
                    CCGlobal.sendIOCtrlMsgToDevs(extra, item.isChecked() ? 1 : 0);
                }
                break;
            case 40985:
                if (CCGlobal.checkDeviceStatus()) {
                    // An unchecked row sends 1. The 40986 reply toggles it to checked and stores 1
                    // as impact sensitivity, so the number sent for each state matches the number
                    // stored.
                    CCGlobal.sendIOCtrlMsgToDevs(extra, item.isChecked() ? 3 : 1);
                }
                break;
            case 40989:
                if (CCGlobal.checkDeviceStatus()) {
                    // The same ProductConfig.hasCarFeatures() check decides how the reply is
                    // applied. The option path sends an index and the switch path sends 0 or 2, so
                    // both places must branch on this flag the same way.
                    if (ProductConfig.hasCarFeatures()) {
                        showOptionDialog(item.getItems(), extra, item.getValueIndex());
                    } else {
                        CCGlobal.sendIOCtrlMsgToDevs(extra, item.isChecked() ? 0 : 2);
                    }
                }
                break;
            case 41042:
                if (CCGlobal.checkDeviceStatus()) {
                    // An unchecked row sends 1. The 41043 reply toggles it to checked and records
                    // 1 as the LED state.
                    CCGlobal.sendIOCtrlMsgToDevs(extra, item.isChecked() ? 0 : 1);
                }
                break;
            case 41044:
                if (CCGlobal.checkDeviceStatus()) {
                    // Reset and reboot ask first. Their command is sent only from the confirm
                    // button of the dialog.
                    showResetConfirm();
                }
                break;
            case 41088:
                if (CCGlobal.checkDeviceStatus()) {
                    showRebootConfirm();
                }
                break;
            case 41090:
            case 41140:
                // Both codes use the same 0/1 scheme. Their replies, 41091 and 41141, store 1 when
                // the row becomes checked and 0 when it becomes unchecked.
                if (CCGlobal.checkDeviceStatus()) {
                    CCGlobal.sendIOCtrlMsgToDevs(extra, item.isChecked() ? 0 : 1);
                }
                break;
            default:
                if (CCGlobal.checkDeviceStatus()) {
                    // Any other positive code is treated as a list of choices. The dialog opens on
                    // the row's current index, and the choice comes back through onOptionSelected.
                    showOptionDialog(item.getItems(), extra, item.getValueIndex());
                }
                break;
        }
    }

    private boolean isRecordingBlocked() {
        // Recording counts as active when the device's record switch is above zero. The warning
        // toast is shown here, so callers only need the boolean.
        boolean blocked = CCGlobal.device.getRecord_switch() > 0;
        if (blocked) {
            TopToast.showMessageRes(R.string.recording_not_allow_doing_anything, false);
        }
        return blocked;
    }

    /**
     * Persists the three app-side switches in RecorderPreferences and ignores any other code.
     */
    private void applyBooleanSetting(int extra, boolean checked) {
        switch (extra) {
            case 103:
                RecorderPreferences.setBackOffMirrorOpen(getContext(), checked);
                break;
            case 104:
                RecorderPreferences.setShowSpeedWaterMark(getContext(), checked);
                break;
            case 105:
                RecorderPreferences.setWifiAutoDownload(getContext(), checked);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    @Override
    public void onOptionSelected(int value, int extra) {
        // Stores the chosen list index first, so codes without a lookup table send that index and
        // later store it unchanged.
        pendingValue = value;
        sendSettingValue(value, extra);
    }

    private void sendSettingValue(int value, int extra) {
        // Codes with a lookup table replace the index with the device value. For example, a
        // quality choice is sent as OptionTables.getQualityValue(index), and the 40962 reply maps
        // it back with findQualityIndex.
        switch (extra) {
            case 40961:
                pendingValue = OptionTables.getQualityValue(value);
                break;
            case 40963:
                pendingValue = OptionTables.getMapValue(value);
                break;
            case 40979:
            case 41152:
                pendingValue = OptionTables.getLanguageValue(value);
                break;
            case 40989:
                // Code 40989 sends the raw index and returns early, skipping the shared send below
                // so the command goes out once. Choosing index 1 also shows the OBD warning when
                // CCGlobal reports support without data.
                CCGlobal.sendIOCtrlMsgToDevs(extra, pendingValue);
                if (CCGlobal.isSupportButNoOBDData() && value == 1) {
                    showObdUnsupportedDialog();
                }
                return;
            case 41120:
                pendingValue = OptionTables.getRangeValue(value);
                break;
            case 41142:
                pendingValue = OptionTables.getSpeedUnitValue(value);
                break;
            default:
                break;
        }
        CCGlobal.sendIOCtrlMsgToDevs(extra, pendingValue);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            // Message 7 is the delayed end of a reset posted by resetDevice. It closes the loading
            // dialog and reports success.
            case 7:
                dismissLoadingDialog();
                onResetSuccess();
                break;
        }
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        int ioctrlType = msg.getIOCTRLType();
        // Replies are dropped while no device is connected, so the row and the CCGlobal.device
        // state keep their old values.
        if (!CCGlobal.isDeviceConnect()) {
            return;
        }
        // Each handled reply updates the row saved by the last tap and the matching
        // CCGlobal.device field only on status zero, then redraws that one row. Most option
        // replies store pendingValue directly as the index.
        switch (ioctrlType) {
            case 40962:
                if (isSuccessResponse(msg.getData())) {
                    // Turns the device value back into a list index, so the row shows the chosen
                    // entry while the device state keeps the raw value.
                    selectedItem.setValueIndex(OptionTables.findQualityIndex(pendingValue));
                    CCGlobal.device.setRecord_quality(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 40964:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(OptionTables.findMapIndex(pendingValue));
                    CCGlobal.device.setRecord_duration(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 40966:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setPhoto_quality(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 40968:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setWhite_balance(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 40970:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setExposure(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 40974:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.toggle();
                    CCGlobal.device.setRecord_sound(selectedItem.isChecked() ? 0 : 1);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 40980:
            case 41153:
                if (isSuccessResponse(msg.getData())) {
                    // The list index, not the device value, is passed to
                    // CCGlobal.setLanguageValue.
                    int language = OptionTables.findLanguageIndex(pendingValue);
                    selectedItem.setValueIndex(language);
                    CCGlobal.setLanguageValue(language);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 40986:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.toggle();
                    CCGlobal.device.setImpact_sensitivity(selectedItem.isChecked() ? 1 : 3);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 40990:
                if (isSuccessResponse(msg.getData())) {
                    // Must branch the same way as the 40989 tap. An option reply stores the index;
                    // a switch reply toggles the row and stores 2 for checked and 0 for unchecked.
                    if (ProductConfig.hasCarFeatures()) {
                        selectedItem.setValueIndex(pendingValue);
                        CCGlobal.device.setWatermark(pendingValue);
                    } else {
                        selectedItem.toggle();
                        CCGlobal.device.setWatermark(selectedItem.isChecked() ? 2 : 0);
                    }
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 40994:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setScreen_sleep(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41013:
                // Full configuration reply. It is parsed and saved with no status check, and then
                // the whole list is rebuilt from the saved state.
                UNIOCtrlDefs.AW_cdr_net_config_cdr config = new UNIOCtrlDefs.AW_cdr_net_config_cdr(msg.getData());
                CCGlobal.saveConfig(config);
                refresh();
                break;
            case 41029:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setRecord_delayp(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41031:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setSlow_record_mode(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41037:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setPhoto_timetakephotos(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41039:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setPhoto_automatictakephotos(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41041:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setLed_freq(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41043:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.toggle();
                    CCGlobal.device.setLed_on_off(selectedItem.isChecked() ? 1 : 0);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41047:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setImage_rotation(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41049:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setMotion_take_photo_mode(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41091:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.toggle();
                    CCGlobal.device.setDebug_mode(selectedItem.isChecked() ? 1 : 0);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41093:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setSound_vol(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41121:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(OptionTables.findRangeIndex(pendingValue));
                    CCGlobal.device.setGps_tips_mode(pendingValue);
                    DeviceInfoStore.saveVsnInt(TornerenApplication.getAppContext(), pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41141:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.toggle();
                    CCGlobal.device.setStartup_voice(selectedItem.isChecked() ? 1 : 0);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41143:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(OptionTables.findSpeedUnitIndex(pendingValue));
                    CCGlobal.device.setNet_preview_quality(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 41151:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setTake_photo_mode(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            case 45068:
                if (isSuccessResponse(msg.getData())) {
                    selectedItem.setValueIndex(pendingValue);
                    CCGlobal.device.setAuto_shutdown(pendingValue);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            default:
                break;
        }
    }

    private boolean isSuccessResponse(byte[] data) {
        // Status 0 means success. A toast reports either outcome, and because each case calls this
        // itself, the toast appears only for reply types handled here.
        UNIOCtrlDefs.AW_cdr_cmd_resp resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(data);
        showResultToast(resp.value == 0);
        return resp.value == 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_button:
                // The back button leaves the settings pages by switching to PAGE_NONE.
                showPage(MoreSettingActivity.PAGE_NONE);
                break;
            default:
                break;
        }
    }

    private void showObdUnsupportedDialog() {
        // Nothing is built or shown once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (obdUnsupportedDialog == null) {
            obdUnsupportedDialog = new OBDUnsupportDialog(getContext());
        }
        obdUnsupportedDialog.show();
        // The right button is hidden again on every show.
        obdUnsupportedDialog.setRightButtonVisible(false);
    }

    private void showRebootConfirm() {
        // Any visible top toast is cleared before the dialog appears.
        TopToast.dismiss();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (rebootDialog == null) {
            rebootDialog = new ConfirmDialog(getContext());
        }
        rebootDialog.show();
        rebootDialog.setContentResId(R.string.setting_device_reboot_tips);
        // Listeners are set again on each call. They dismiss through the field, which holds the
        // same reused dialog.
        rebootDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rebootDialog.dismiss();
                // Reboot is sent with 0, and onIOCtrlMessage handles no reply type for it.
                CCGlobal.sendIOCtrlMsgToDevs(41088, 0L);
            }
        });
        rebootDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rebootDialog.dismiss();
            }
        });
    }

    private void showResetConfirm() {
        TopToast.dismiss();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (resetConfirmDialog == null) {
            // Built with the activity rather than getContext(), unlike the reboot dialog.
            resetConfirmDialog = new ConfirmDialog(getActivity());
        }
        resetConfirmDialog.show();
        resetConfirmDialog.setContentResId(R.string.setting_sure_reset_device);
        resetConfirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetConfirmDialog.dismiss();
                resetDevice();
            }
        });
        resetConfirmDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetConfirmDialog.dismiss();
            }
        });
    }

    private void resetDevice() {
        TopToast.dismiss();
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(getActivity());
        }
        // The loading dialog cannot be cancelled, so it stays open until message 7 closes it about
        // five seconds later.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setMessageResId(R.string.reseting_device);
        CCGlobal.sendIOCtrlMsgToDevs(41044, 1L);
        // the device gives no reset reply, so finish after a fixed delay
        handler.sendEmptyMessageDelayed(7, 5000L);
    }

    private void dismissLoadingDialog() {
        // Skips a dialog that was never created or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void onResetSuccess() {
        // Replaces the locally stored Wi-Fi password with a fixed value, then shows a success
        // toast.
        DeviceInfoStore.saveWifiPassword(getContext(), "12345678");
        TopToast.showMessageRes(R.string.toast_reseting_success_restart_app, true);
    }
}
