/*
 * Hosts three child pages (connection list, normal preview, 360 preview) in one FragmentSwitcher
 * and routes device IO-control replies to them. onIOCtrlMessage first applies global effects for
 * known message types: it updates CCGlobal.device, sends follow-up requests, shows toasts, or
 * falls back to the list page on reset or disconnect. It then forwards every message to whichever
 * page is showing. pagerSwitcher is only created in onActivityCreated, and the message, dispatch
 * and reset paths dereference it without a null check.
 */
package com.torneren.V3.recorder2;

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
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;
import com.meltelin.un.tool.video.UNVideoViewHelper;

import java.util.List;

public class RecorderMainFragment extends BaseFragment {
    private static final String TAG = "RecorderMainFragment";
    /**
     * These indexes are positions in the list handed to FragmentSwitcher, so they must match the
     * order in which onActivityCreated adds the pages.
     */
    private static final int PAGE_LIST = 0;
    private static final int PAGE_PREVIEW = 1;
    private static final int PAGE_VR = 2;

    /**
     * Stays null until onActivityCreated; setUserVisibleHint can arrive earlier, which is why it
     * checks.
     */
    private FragmentSwitcher pagerSwitcher;

    private ConnectStatusFragment listFragment;
    private RecorderOptFragment previewFragment;
    private VrRecorderFragment vrFragment;

    public static RecorderMainFragment newInstance() {
        return new RecorderMainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adding order fixes the page indexes: list 0, preview 1, VR 2.
        List<BaseFragment> fragments = ListFactory.newArrayList();
        listFragment = ConnectStatusFragment.newInstance();
        previewFragment = RecorderOptFragment.newInstance();
        vrFragment = VrRecorderFragment.newInstance();
        fragments.add(listFragment);
        fragments.add(previewFragment);
        fragments.add(vrFragment);
        // Uses the child fragment manager so the pages live inside this fragment's own
        // fragments_container.
        pagerSwitcher = new FragmentSwitcher(getChildFragmentManager(), fragments, R.id.fragments_container);

    }

    /**
     * Passes the visibility hint on to the page being shown, so only that page reacts to this tab
     * being shown or hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pagerSwitcher == null) {
            return;
        }
        Fragment currentFragment = pagerSwitcher.getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        int type = msg.getIOCTRLType();
        // Logged in hex, so type 41003 appears as a0eb.
        LogUtil.error("RecorderMainFragment--->type = " + Integer.toHexString(type));
        switch (type) {
            case 841:
            case 12291:
            case 12292:
            case 12293:
                resetFragments();
                break;
            case 842:
            case UNTool.TYPE_DISCONNECTED:
                // onDeviceDisconnect clears isViewDevice, so a second disconnect message finds it
                // false and skips the teardown and toast.
                if (CCGlobal.isViewDevice) {
                    onDeviceDisconnect(true);
                }
                break;
            case 41003:
                updateTfCapacity(msg);
                break;
            case 41013:
                saveNetConfig(msg);
                break;
            case 41050:
                // Sends the same request as the inserted branch of 41069 and saveNetConfig.
                CCGlobal.sendIOCtrlMsgToDevs(41002, 1L);
                TopToast.showMessageRes(R.string.toast_tfcard_inserted, true);
                break;
            case 41051:
                clearTfCapacity();
                TopToast.showMessageRes(R.string.toast_tfcard_removed, false);
                break;
            case 41069:
                UNIOCtrlDefs.AW_cdr_cmd_resp resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                // Only a value of exactly 1 counts as inserted; every other value takes the
                // removed path.
                if (resp.value != 1) {
                    clearTfCapacity();
                    TopToast.showMessageRes(R.string.toast_tfcard_removed, false);
                } else {
                    CCGlobal.sendIOCtrlMsgToDevs(41002, 1L);
                    TopToast.showMessageRes(R.string.toast_tfcard_inserted, true);
                }
                break;
            case 41072:
                // Passes false so the generic disconnect toast is skipped in favour of the
                // power-off toast below.
                onDeviceDisconnect(false);
                TopToast.showMessageRes(R.string.toast_device_power_off_soon, false);
                break;
            case 41103:
                updateRecordStates(msg);
                break;
            case 45063:
                requestDeviceState();
                break;
            default:
                break;
        }
        // Runs for every type, including unhandled ones, after the switch has updated global
        // state, so the page reads fresh CCGlobal.device values.
        dispatchToCurrentPage(msg);
    }

    /**
     * Forces portrait through the host activity; a null activity (fragment detached) is skipped.
     */
    private void notifyActivity() {
        AbsMainActivity activity = (AbsMainActivity) getActivity();
        if (activity != null) {
            activity.setPortrait();
        }
    }

    /**
     * Only the page currently shown receives the message; hidden pages get nothing until they
     * become current.
     */
    private void dispatchToCurrentPage(IOCtrlReturnMsg msg) {
        switch (pagerSwitcher.getCurrentIndex()) {
            case PAGE_LIST:
                if (listFragment != null) {
                    listFragment.onIOCtrlMessage(msg);
                }
                break;
            case PAGE_PREVIEW:
                if (previewFragment != null) {
                    previewFragment.onIOCtrlMessage(msg);
                }
                break;
            case PAGE_VR:
                if (vrFragment != null) {
                    vrFragment.onIOCtrlMessage(msg);
                }
            default:
                break;

        }
    }

    private void requestDeviceState() {
        // Asks the device for its full configuration, with no payload.
        IOCtrlMessage controlMsg = new IOCtrlMessage(CCGlobal.deviceSid, CCGlobal.IOCTRL_GET_ALL_CONFIG, null, 0);
        CCGlobal.sendIOCtrlMsgToDevs(controlMsg);
    }

    private void saveNetConfig(IOCtrlReturnMsg msg) {
        UNIOCtrlDefs.AW_cdr_net_config_cdr config = new UNIOCtrlDefs.AW_cdr_net_config_cdr(msg.getData());
        // The config is stored before the two follow-up requests go out, in this order.
        CCGlobal.saveConfig(config);
        CCGlobal.sendIOCtrlMsgToDevs(41002, 1L);
        CCGlobal.sendIOCtrlMsgToDevs(new IOCtrlMessage(CCGlobal.deviceSid, 41102, null, 0));
    }

    private void updateTfCapacity(IOCtrlReturnMsg msg) {
        UNIOCtrlDefs.AW_cdr_tf_capacity cap = new UNIOCtrlDefs.AW_cdr_tf_capacity(msg.getData());
        // Without a device object the parsed capacity is dropped.
        if (CCGlobal.device != null) {
            CCGlobal.device.setRemain(cap.remain);
            CCGlobal.device.setTotal(cap.total);
            CCGlobal.device.setWarnSize(cap.sos_size);
            CCGlobal.device.setWonSize(cap.wonderful_size);
            CCGlobal.device.setTfcard_state(cap.state);
        }
    }

    private void updateRecordStates(IOCtrlReturnMsg msg) {
        UNIOCtrlDefs.AW_cdr_states states = new UNIOCtrlDefs.AW_cdr_states(msg.getData());
        if (CCGlobal.device != null) {
            CCGlobal.device.setRecord_switch(states.record);
            CCGlobal.device.setRecord_sound(states.mute);
            CCGlobal.device.setHave_obd(states.obd);
            CCGlobal.device.setHave_backcamera(states.backcamera);
            CCGlobal.device.setBattery_percent(states.battery);
            CCGlobal.device.setBatter_charging(states.battery_changing);
        }
    }

    /**
     * Zeroes remaining and total space and the record switch; the warn and wonderful sizes and the
     * TF state are left as they were.
     */
    private void clearTfCapacity() {
        if (CCGlobal.device != null) {
            CCGlobal.device.setRemain(0L);
            CCGlobal.device.setTotal(0L);
            CCGlobal.device.setRecord_switch(0);
        }
    }

    /**
     * isBind only decides whether the disconnect toast shows; the rest of the teardown always
     * runs: offline mode, back to the list page, downloads cancelled, option tables released.
     */
    public void onDeviceDisconnect(boolean isBind) {
        if (isBind) {
            TopToast.showMessageRes(R.string.toast_device_disconnect, false);
        }
        CCGlobal.isOffLineMode = true;
        CCGlobal.isViewDevice = false;
        resetFragments();
        DownloadManager.getInstance().cancelAll();
        OptionTables.releaseOptions();
    }

    public UNVideoViewHelper getVideoHelper() {
        // Picks the helper by the same 360 test that selectPageForDevice uses to choose the page.
        return CCGlobal.is360Device()
                ? vrFragment.getVideoHelper(getContext())
                : previewFragment.getVideoHelper(getContext());
    }

    /**
     * Releases the video of the page being left, switches to the list if it is not already shown,
     * resets the list to idle and forces portrait.
     */
    public void resetFragments() {
        int cur = pagerSwitcher.getCurrentIndex();
        switch (cur) {
            case PAGE_PREVIEW:
                previewFragment.releaseVideo();
                break;
            case PAGE_VR:
                vrFragment.releaseVideo();
            default:
                break;
        }
        if (cur != PAGE_LIST) {
            pagerSwitcher.switchTo(PAGE_LIST);
        }
        listFragment.showIdleState();
        notifyActivity();
    }

    public void selectPageForDevice() {
        int page = CCGlobal.is360Device() ? PAGE_VR : PAGE_PREVIEW;
        if (page == PAGE_PREVIEW) {
            // Video is started before the switch, so the page is already playing when it appears.
            previewFragment.startVideo();
        } else {
            vrFragment.startVideo();
        }
        pagerSwitcher.switchTo(page);

    }
}
