/*
 * Drives the screen that finds a recorder on the local Wi‑Fi, logs in to it and starts its video
 * preview. A tap on the connect button, or the page becoming visible while CCGlobal is in offline
 * mode, calls startSearch. That starts a SearchHandler loop that broadcasts a LAN search up to
 * three times. A search result stops the loop, stores a new CCGlobal.device and connects; a login
 * reply stores the session id, syncs the device clock and requests its config. Type 41013 borrows
 * the parent's video helper and starts the stream under a 10 s timeout, and the first shown frame
 * switches the parent to the device page. State is shared with other code through CCGlobal's
 * static fields.
 */
package com.torneren.V3.recorder2;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.WifiHelper;
import com.torneren.V3.model.X1Device;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;
import com.meltelin.un.tool.video.UNVideoViewHelper;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

public class ConnectStatusFragment extends BaseFragment implements View.OnClickListener, UNVideoViewHelper.UNVideoViewListener {
    /**
     * Returned as the page name and prefixed to log lines.
     */
    private static final String TAG = "e";
    /**
     * Handler codes for the video stage; the search loop uses the raw codes 6, 7 and 8 on the same
     * handler, so these values must stay distinct from them.
     */
    private static final int MSG_VIDEO_SHOW = 100;
    private static final int MSG_VIDEO_TIMEOUT = 200;

    private TextView wifiNameView, tipsView;
    private TextView connectButton;
    private AnimationDrawable statusAnimation;
    private UNVideoViewHelper videoHelper;
    private WifiHelper wifiHelper;
    /**
     * Bound to the main looper, so every search step, timeout and page switch runs on the UI
     * thread.
     */
    private SearchHandler handler = new SearchHandler();
    /**
     * Gate for tryReconnect: set by onResume and cleared by startSearch and showIdleState, so one
     * resume starts at most one automatic search.
     */
    private boolean waitingConnect = false;

    public static ConnectStatusFragment newInstance() {
        return new ConnectStatusFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiHelper = WifiHelper.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_recorder_connect_status, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        wifiNameView = ViewUtil.findView(v, R.id.current_connect_wifi);
        connectButton = ViewUtil.findView(v, R.id.wifi_connect_btn);
        tipsView = ViewUtil.findView(v, R.id.wifi_connect_tips);
        ImageView statusView = ViewUtil.findView(v, R.id.wifi_status_view);
        // The cast requires the layout's image to be an AnimationDrawable, otherwise this throws
        // ClassCastException.
        statusAnimation = (AnimationDrawable) statusView.getDrawable();
        wifiNameView.setOnClickListener(this);
        connectButton.setOnClickListener(this);

        showIdleState();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Drops pending search steps and the video timeout so none of them touches views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (videoHelper != null) {
            // Detaches from the helper taken from the parent so it no longer calls back into this
            // fragment.
            videoHelper.setVideoViewListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the visibility path with waitingConnect set, which is what lets tryReconnect
        // start a search on return to the page.
        if (userVisible) {
            waitingConnect = true;
            setUserVisibleHint(true);
        }
    }

    public void setWifiNameRes(int name) {
        wifiNameView.setText(name);
    }

    public void setWifiName(String name) {
        wifiNameView.setText(name);
    }

    public void setTipsRes(int res) {
        tipsView.setText(res);
    }

    /**
     * Stopping alone would freeze on the current frame; selecting frame 0 resets the image to its
     * first picture.
     */
    public void stopConnectingAnimation() {
        statusAnimation.stop();
        statusAnimation.selectDrawable(0);
    }

    public void showConnecting() {
        tipsView.setText(R.string.torneren_device_connecting);
        // Invisible rather than gone, so the layout keeps its place while the search runs.
        connectButton.setVisibility(View.INVISIBLE);
        statusAnimation.start();
    }

    public void showIdleState() {
        waitingConnect = false;
        tipsView.setText(R.string.torneren_device_connect_tips);
        connectButton.setText(R.string.torneren_connnect_device);
        connectButton.setVisibility(View.VISIBLE);
        refreshWifiName();
        stopConnectingAnimation();
        // The helper reference is dropped here, so onDestroy only detaches a helper attached after
        // the last idle reset.
        videoHelper = null;
    }

    public void showTimeout() {
        tipsView.setText(R.string.torneren_device_waiting_video_timeout);
        // The button keeps its id, so a tap here still goes through the connect branch of onClick
        // and restarts the search.
        connectButton.setText(R.string.torneren_device_disconnect);
        connectButton.setVisibility(View.VISIBLE);
        stopConnectingAnimation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only acts while offline and attached; tryReconnect still needs waitingConnect, so a
        // plain visibility change without a prior resume does not search.
        if (isVisibleToUser && isAdded() && CCGlobal.isOffLineMode) {
            refreshWifiName();
            tryReconnect();
        }
    }

    /**
     * Shows the current SSID, or the "disconnected" string when the helper returns an empty one.
     */
    private void refreshWifiName() {
        String ssid = wifiHelper.getCurrentSsid();
        if (!StringUtils.isEmpty(ssid)) {
            setWifiName(ssid);
        } else {
            setWifiNameRes(R.string.torneren_disconnect_wifi);
        }
    }

    public void tryReconnect() {
        if (CCGlobal.isOffLineMode && wifiHelper.isSupported() && waitingConnect) {
            startSearch();
        }
    }

    /**
     * Order: clear the gate, show progress, zero the counter and stop flag, drop any queued step 7
     * so two loops never run, then post the first step one second later.
     */
    private void startSearch() {
        waitingConnect = false;
        showConnecting();
        handler.resetSearch();
        handler.removeMessages(7);
        handler.sendEmptyMessageDelayed(7, 1000);
    }

    public void resetConnection() {
        showIdleState();
        refreshWifiName();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_connect_wifi:
                DeviceInfoUtils.openWifiPicker(v.getContext());
                break;
            case R.id.wifi_connect_btn:
                if (wifiHelper.isSupported()) {
                    startSearch();
                } else {
                    String ssid = wifiHelper.getCurrentSsid();
                    // The toast depends on whether any SSID is present, then the system Wi‑Fi
                    // picker opens in both cases.
                    TopToast.showMessageRes(StringUtils.isEmpty(ssid) ? R.string.toast_wifi_not_connect : R.string.toast_wifi_unavailable, false);
                    DeviceInfoUtils.openWifiPicker(v.getContext());
                }
                break;
        }
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg ioCtrlReturnMsg) {
        switch (ioCtrlReturnMsg.getIOCTRLType()) {
            case UNTool.TYPE_DISCONNECTED:
            // While the device is being viewed, these types cancel a queued search step.
            case 842:
                if (CCGlobal.isViewDevice) {
                    handler.removeMessages(7);
                }
                break;

            case UNTool.TYPE_SEARCH_RESULT:
                // The loop is stopped before parsing so no further broadcasts go out; a queued
                // step 8 then finds searchStopped set and does nothing.
                handler.setSearchStopped(true);
                parseLanSearchResult(ioCtrlReturnMsg);
                break;

            case UNTool.TYPE_LOGIN_OK:
                onLoginSuccess(ioCtrlReturnMsg);
                break;
            // Each of these three types resets the counter, returns to idle and shows its own
            // toast.
            case 12291:
                handler.resetSearch();
                resetConnection();
                TopToast.showMessageRes(R.string.toast_device_has_connet_phone, false);
                break;
            case 12292:
                handler.resetSearch();
                resetConnection();
                TopToast.showMessageRes(R.string.toast_app_device_mismatch, false);
                break;
            case 12293:
                handler.resetSearch();
                resetConnection();
                TopToast.showMessageRes(R.string.toast_app_device_low_version, false);
                break;
            case UNTool.TYPE_CONNECT_FAIL:
                onConnectOvertime();
                break;
            //启动预览
            case 41013:
                attachVideoView();
                break;
            // Resets to idle, then shows progress again, ends the current session and, if visible,
            // restarts the search loop after one second.
            case 841:
                handler.resetSearch();
                resetConnection();
                showConnecting();
                UNTool.getInstance().sendDisConnectDevice(CCGlobal.deviceSid);
                if (userVisible) {
                    handler.sendEmptyMessageDelayed(7, 1000);
                }
                break;
        }
    }

    /**
     * Decodes the UID and IP from the result bytes as trimmed UTF-8; an empty UID drops the
     * result, and the loop stays stopped.
     */
    private void parseLanSearchResult(IOCtrlReturnMsg msg) {
        String uid = "";
        String ip = "";
        UNIOCtrlDefs.LanSearchInfo resp = new UNIOCtrlDefs.LanSearchInfo(msg.getData(), 0);

        try {
            uid = new String(resp.UID, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(uid)) return;

        try {
            ip = new String(resp.IP, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String ssid = wifiHelper.getCurrentSsid();
        // The device is named after the current SSID and kept in CCGlobal so onLoginSuccess can
        // attach its session id.
        CCGlobal.device = new X1Device(ssid);
        CCGlobal.device.setUid(uid);
        CCGlobal.device.setIp(ip);
        connectDevice(CCGlobal.device);
    }

    private void connectDevice(X1Device device) {
        // Clears any pending retry step 8 before connecting.
        handler.removeMessages(16);
        handler.removeMessages(8);
        if (device != null) {
            // The previous session is closed before a new connect is sent.
            UNTool.getInstance().sendDisConnectDevice(CCGlobal.deviceSid);
            //连接设备
            UNTool.getInstance().sendConnectDevice(device.getUid(), device.getPassword());
        }

    }

    /**
     * The sid and clock sync are skipped when no device is stored, but offline mode still ends and
     * the config request goes out with whatever CCGlobal.deviceSid holds.
     */
    private void onLoginSuccess(IOCtrlReturnMsg msg) {
        if (CCGlobal.device != null) {
            CCGlobal.deviceSid = msg.getSid();
            CCGlobal.device.setSid(msg.getSid());
        }
        CCGlobal.isOffLineMode = false;
        CCGlobal.sendConnectState(1);
        if (CCGlobal.device != null) {
            syncDeviceTime(CCGlobal.device.getConfig_version());
        }
        requestDeviceInfo();
    }

    private void onConnectOvertime() {
        CCGlobal.device = null;
        handler.resetSearch();
        resetConnection();
        TopToast.showMessageRes(R.string.toast_device_connect_overtime, false);
    }

    private void syncDeviceTime(int version) {
        // Version 3 and up takes epoch seconds plus the zone offset in seconds, for example UTC+8
        // gives 28800; older devices take calendar fields.
        if (version >= 3) {
            long time = System.currentTimeMillis();
            byte[] content = UNIOCtrlDefs.AW_cdr_set_net_time.combindContent(time / 1000,
                    TimeZone.getDefault().getOffset(time) / 1000);
            IOCtrlMessage ioctrlMsg = new IOCtrlMessage(CCGlobal.deviceSid,
                    41144,
                    content,
                    UNIOCtrlDefs.AW_cdr_set_net_time.getTotalSize());
            CCGlobal.sendIOCtrlMsgToDevs(ioctrlMsg);
        } else {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);

            byte[] content = UNIOCtrlDefs.AW_cdr_set_time.combindContent(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH),
                    hour,
                    minute,
                    second);
            IOCtrlMessage ioctrlMsg = new IOCtrlMessage(CCGlobal.deviceSid,
                    40977,
                    content,
                    UNIOCtrlDefs.AW_cdr_set_time.getTotalSize());

            CCGlobal.sendIOCtrlMsgToDevs(ioctrlMsg);
        }
    }

    private void requestDeviceInfo() {
        // A config request carries no payload, hence null content and size 0.
        IOCtrlMessage ioctrlMsg = new IOCtrlMessage(CCGlobal.deviceSid, CCGlobal.IOCTRL_GET_ALL_CONFIG, null, 0);
        CCGlobal.sendIOCtrlMsgToDevs(ioctrlMsg);
    }

    private void attachVideoView() {
        // The parent must be a RecorderMainFragment or the cast throws; with no parent nothing
        // starts.
        RecorderMainFragment fragment = ((RecorderMainFragment) getParentFragment());
        if (fragment != null) {
            videoHelper = fragment.getVideoHelper();
            // The video view stays hidden until the first frame triggers videoViewShow.
            videoHelper.setVideoViewShow(false);
            requestVideoStream();
        }
    }

    private void requestVideoStream() {
        handler.removeMessages(0);
        handler.removeMessages(1);

        setTipsRes(R.string.torneren_device_waiting_video);
        LogUtil.error("mVideoViewHelper.setVideoViewListener-------2");
        videoHelper.setVideoViewListener(this);
        UNTool.getInstance().sendStartVideoStream(videoHelper, CCGlobal.deviceSid);
        LogUtil.error(TAG+"--->sendStartVideoStream");
        handler.removeMessages(MSG_VIDEO_TIMEOUT);
        // 10 * 1000 = 10000 ms; videoViewShow cancels this, otherwise showTimeout runs.
        handler.sendEmptyMessageDelayed(MSG_VIDEO_TIMEOUT, 10 * 1000);
    }

    private void onVideoReady() {
        stopConnectingAnimation();
        RecorderMainFragment fragment = ((RecorderMainFragment) getParentFragment());
        if (fragment != null) {
            fragment.selectPageForDevice();
        }
    }

    /**
     * Empty callbacks required by UNVideoViewHelper.UNVideoViewListener.
     */
    @Override
    public void videoViewShowing() {

    }

    @Override
    public void videoViewShotCutEnd() {

    }

    @Override
    public void videoViewEnd() {

    }

    @Override
    public void videoViewShow() {
        LogUtil.error(TAG+"--->videoViewShow");
        handler.removeMessages(MSG_VIDEO_TIMEOUT);
        // Posting through the handler runs the page switch on the main thread, whatever thread
        // calls this.
        handler.sendEmptyMessage(MSG_VIDEO_SHOW);
    }

    /**
     * Runs the search loop: 7 sends a search and schedules 8 after 2.5 s, 8 posts 7 again, and
     * after maxSearchCount tries 6 gives up.
     */
    private class SearchHandler extends Handler {
        private boolean searchStopped = false;
        private int searchCount = 0;
        private int maxSearchCount = 3;

        SearchHandler() {
            super(Looper.getMainLooper());
        }

        void setSearchStopped(boolean stopped) {
            searchStopped = stopped;
            if (stopped) {
                removeMessages(7);
            }
        }

        void resetSearch() {
            searchStopped = false;
            searchCount = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    // Search exhausted: counter cleared, offline mode restored, toast only when
                    // visible, UI back to idle.
                    searchCount = 0;
                    CCGlobal.isOffLineMode = true;
                    CCGlobal.isViewDevice = false;
                    if (userVisible) {
                        TopToast.showMessageRes(R.string.toast_device_connect_overtime, false);
                    }
                    resetConnection();
                    break;
                case 7:
                    // Trace from startSearch: searches at about 1 s, 3.5 s and 6 s (count 1 to 3);
                    // at 8.5 s count becomes 4, exceeds 3, and message 6 ends the search.
                    if (!searchStopped) {
                        searchCount++;
                        LogUtil.error("mSearchDeviceCount--->" + searchCount);
                        if (searchCount <= maxSearchCount) {
                            sendEmptyMessageDelayed(8, 2500);
                            UNTool.getInstance().sendSearchDevice();
                        } else {
                            removeMessages(8);
                            sendEmptyMessage(6);
                        }
                    }
                    break;
                case 8:
                    // Removes any other queued 8 so only one retry chain continues.
                    if (hasMessages(8)) {
                        removeMessages(8);
                    }
                    if (!searchStopped) {
                        sendEmptyMessage(7);
                    }
                    break;
                case MSG_VIDEO_TIMEOUT:
                    showTimeout();
                    break;
                case MSG_VIDEO_SHOW:
                    CCGlobal.isViewDevice = true;
                    onVideoReady();
                    break;
            }
        }
    }
}
