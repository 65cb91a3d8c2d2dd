/*
 * Hosts two child pages through a FragmentSwitcher and routes every incoming IOCtrl message.
 * onActivityCreated builds the switcher with the connect page at index 0 and the settings page at
 * index 1. onIOCtrlMessage first reacts to certain message types: it updates shared CCGlobal
 * state, shows toasts, goes offline or returns to the main page. It then forwards the message to
 * whichever page is current. The switcher and page fields stay null until onActivityCreated runs,
 * so the page-switching and dispatch methods rely on that call having happened first.
 */
package com.torneren.V3.recorder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.AbsMainActivity;
import com.torneren.V3.BaseFragment;
import com.torneren.V3.FragmentSwitcher;
import com.torneren.V3.R;
import com.torneren.V3.media.down.DownloadManager;
import com.torneren.V3.more.setting.options.OptionTables;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.util.List;

public class RecorderMainFragment extends BaseFragment {

    private static final String TAG = "RecorderMainFragment";

    private FragmentSwitcher switcher;
    private SettingsFragment settingsFragment;
    private RecorderConnectFragment statesFragment;

    /**
     * These are positions in the list built in onActivityCreated, so they only hold while the
     * pages are added in that order.
     */
    private static final int PAGE_MAIN = 0;
    private static final int PAGE_SECOND = PAGE_MAIN + 1;

    public static RecorderMainFragment newInstance() {
        return new RecorderMainFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<BaseFragment> fragments = ListFactory.newArrayList();
        // The connect page is added first so it lands at PAGE_MAIN and settings at PAGE_SECOND.
        // Swapping these two adds would send messages and showMainPage to the wrong page.
        fragments.add(statesFragment = RecorderConnectFragment.newInstance());
        fragments.add(settingsFragment = SettingsFragment.newInstance());
        switcher = new FragmentSwitcher(getChildFragmentManager(), fragments, R.id
                .fragments_container);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onActivityCreated has built the switcher, so the call
        // returns after super in that case.
        if (switcher == null) return;
        Fragment fragment = switcher.getCurrentFragment();
        // Only the current child gets the visibility change; the hidden page keeps its old hint.
        if (fragment != null) fragment.setUserVisibleHint(isVisibleToUser);
    }

    private void requestPortrait() {
        AbsMainActivity activity = (AbsMainActivity) getActivity();
        if (activity != null) activity.setPortrait();
    }

    public void showMainPage() {
        // The switch is skipped when already on the main page, but the connect view refresh and
        // the portrait request still run on every call.
        if (switcher.getCurrentIndex() != PAGE_MAIN) switcher.switchTo(PAGE_MAIN);
        statesFragment.refreshConnectView();
        requestPortrait();
    }

    public void showSecondPage() {
        switcher.switchTo(PAGE_SECOND);
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        final int ioType = msg.getIOCTRLType();
        LogUtil.error("return msg = "+msg.toString());
        // Device replies and connection events, keyed by IOCTRL type
        switch (ioType) {
            case 41003:
                saveTfCapacity(msg);
                break;

            case 41050:
                // Type 41050 answers by sending type 41002 with value 1L to the devices before
                // showing the toast.
                CCGlobal.sendIOCtrlMsgToDevs(41002, 1L);
                TopToast.showMessageRes(R.string.toast_tfcard_inserted, true);
                break;

            case 41051:
                clearTfCardInfo();
                TopToast.showMessageRes(R.string.toast_tfcard_removed, false);
                break;

            case 41103:
                saveRecordStates(msg);
                break;

            case 41072:
                goOffline(false);
                TopToast.showMessageRes(R.string.toast_device_power_off_soon, false);
                break;

            // 842 and TYPE_DISCONNECTED go offline with the disconnect toast. 41072 goes offline
            // without it and shows its own toast instead.
            case 842:
                goOffline(true);
                break;
            case UNTool.TYPE_DISCONNECTED:
                goOffline(true);
                break;

            case 841:
                showMainPage();
                break;

            case 45063:
                 CCGlobal.getAllConfig();
                break;

            case 12291:
                TopToast.showMessageRes(R.string.toast_device_has_connet_phone, false);
                showMainPage();
                break;

            case 12292:
                TopToast.showMessageRes(R.string.toast_app_device_mismatch, false);
                showMainPage();
                break;
            case 12293:
                TopToast.showMessageRes(R.string.toast_app_device_low_version, false);
                showMainPage();
                break;
        }
        // Dispatch runs after the switch, so a message that made the switch call showMainPage (for
        // example 841 or 12291 while on settings) reaches the main page, not the page that was
        // current when it arrived.
        dispatchToPage(msg);
    }

    public void goOffline(boolean showToast) {
        // The connection check happens before the flags and device below are cleared, so the toast
        // reflects the state at the moment of going offline and only shows when showToast is also
        // true.
        if (CCGlobal.isDeviceConnect() && showToast) {
            TopToast.showMessageRes(R.string.toast_device_disconnect, false);
        }
        CCGlobal.isOffLineMode = true;
        CCGlobal.isViewDevice = false;
        // Clearing the device makes saveRecordStates and clearTfCardInfo return early until a
        // device is set again.
        CCGlobal.device = null;
        showMainPage();
        DownloadManager.getInstance().cancelAll();
        OptionTables.releaseOptions();
    }

    private void dispatchToPage(IOCtrlReturnMsg msg) {
        // A current index other than the two page constants gets no dispatch.
        switch (switcher.getCurrentIndex()) {
            case PAGE_MAIN:
                if (statesFragment != null) statesFragment.onIOCtrlMessage(msg);
                break;
            case PAGE_SECOND:
                if (settingsFragment != null) settingsFragment.onIOCtrlMessage(msg);
                break;
        }
    }

    private void saveTfCapacity(IOCtrlReturnMsg msg) {
        // The raw message bytes are parsed into the capacity structure and handed whole to
        // CCGlobal; no device check is made here.
        UNIOCtrlDefs.AW_cdr_tf_capacity data = new UNIOCtrlDefs.AW_cdr_tf_capacity(msg.getData());
        CCGlobal.saveTFCardStates(data);
    }

    private void saveRecordStates(IOCtrlReturnMsg msg) {
        UNIOCtrlDefs.AW_cdr_states data = new UNIOCtrlDefs.AW_cdr_states(msg.getData());
        // The states are parsed before this check, but nothing is stored when no device is set.
        if (CCGlobal.device == null) return;
        // Each parsed field goes to its own device setter: record, mute, obd, backcamera, battery
        // and battery_changing.
        CCGlobal.device.setRecord_switch(data.record);
        CCGlobal.device.setRecord_sound(data.mute);
        CCGlobal.device.setHave_obd(data.obd);
        CCGlobal.device.setHave_backcamera(data.backcamera);
        CCGlobal.device.setBattery_percent(data.battery);
        CCGlobal.device.setBatter_charging(data.battery_changing);
    }

    private void clearTfCardInfo() {
        if (CCGlobal.device == null) return;
        // Zeroes remain, total and the record switch on the current device and does nothing when
        // there is none.
        CCGlobal.device.setRemain(0L);
        CCGlobal.device.setTotal(0L);
        CCGlobal.device.setRecord_switch(0);
    }
}
