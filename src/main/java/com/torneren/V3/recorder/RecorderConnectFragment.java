/*
 * Finds a dashcam over either its own Wi-Fi access point or Wi-Fi Direct, logs in to it, and hands
 * control to the parent page once the login succeeds. Becoming visible runs checkAndConnect. That
 * either asks for an existing P2P group or checks whether the phone's gateway is the dashcam's AP
 * address; P2P without a group goes through peer discovery, a system connect and
 * onConnectionInfoAvailable. Every path converges on an HTTP GET of /api/config, whose result
 * either asks an AP-mode device to switch to P2P or logs in through UNTool, whose replies arrive
 * in onIOCtrlMessage. A single timeoutRunnable on the handler bounds each waiting stage and is
 * rescheduled rather than stacked by postTimeout. HTTP callbacks post back through the handler
 * before calling the handling methods, which share the connecting, firstVisible and errorRetried
 * flags.
 */
package com.torneren.V3.recorder;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.WifiHelper;
import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.model.X1Device;
import com.torneren.V3.more.update.FirmwareVersionHelper;
import com.torneren.V3.p2p.WiFiDirectBroadcastReceiver;
import com.torneren.V3.p2p.WifiUtils;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.more.setting.options.UnitConverter;
import com.torneren.V3.widget.TopToast;
import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registered as the channel, connection-info, group-info and peer-list listener, and passed to the
 * broadcast receiver, so system P2P events land directly in the overrides below.
 */
public class RecorderConnectFragment extends BaseFragment implements
        WifiP2pManager.ChannelListener,
        WifiP2pManager.ConnectionInfoListener,
        WifiP2pManager.GroupInfoListener,
        WifiP2pManager.PeerListListener, View.OnClickListener {

    /**
     * X1 行车记录仪AP模式下的地址 (setting, 192.168.100.1 by default)
     */
    private String apGatewayIp;

    /**
     * google p2p group的地址 (setting, 192.168.49.1 by default)
     */
    private String p2pGroupOwnerIp;

    /**
     * The group owner's device name, the dashcam's SSID on the P2P path
     */
    private String p2pOwnerName;

    /**
     * WiFi P2p 连接相关Manager
     */
    private WifiP2pManager wifiP2pManager;
    /**
     * Replaced in onChannelDisconnected; the receiver captures the channel it was built with, so
     * the two are rebuilt together.
     */
    private WifiP2pManager.Channel wifiP2pChannel;
    /**
     * Built in onActivityCreated; registerWifiReceiver registers with whatever filter is here, so
     * it must be set first.
     */
    private IntentFilter intentFilter;
    private RecorderConnectView connectView;

    /**
     * Supplies the current Wi-Fi SSID shown in the view and stored for the AP path.
     */
    private WifiHelper wifiHelper;
    /**
     * 同时只能连接一个设备， 如果当前是否在连接P2p设备
     */
    private boolean connecting = false;

    private WiFiDirectBroadcastReceiver wifiDirectReceiver;
    /**
     * Tracks whether the receiver is registered with the activity, so register and unregister can
     * each be called repeatedly without doubling or throwing.
     */
    private boolean receiverRegistered = false;
    /**
     * True until checkAndConnect has run; the tap handlers set it back so the next visible pass or
     * tap starts a fresh attempt.
     */
    private boolean firstVisible = true;

    /**
     * Created with the constructing thread's looper; HTTP callbacks post to it and it runs the
     * shared timeout.
     */
    private Handler handler = new Handler();
    /**
     * Allows one silent retry of a failed config request; only the two tap handlers in onClick
     * clear it again.
     */
    private boolean errorRetried = false;
    private OkHttpClient httpClient;

    public RecorderConnectFragment() {
        // The 3 s connect and read timeouts make an unreachable device reach the failure branch
        // within seconds.
        httpClient = new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
    }

    public static RecorderConnectFragment newInstance() {
        return new RecorderConnectFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        wifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Callbacks arrive on the main looper, and loss of the channel is reported to
        // onChannelDisconnected.
        wifiP2pChannel = wifiP2pManager.initialize(context, context.getMainLooper(), this);
        wifiHelper = WifiHelper.getInstance();
        // Both addresses come from preferences and may carry a :port suffix, which
        // checkLocalConnection and onConnectionInfoAvailable each handle.
        apGatewayIp = RecorderPreferences.getDeviceApAddress(context);
        p2pGroupOwnerIp = RecorderPreferences.getDeviceP2pAddress(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On Android 8.0 and later, location permission is requested with request code 1; the
        // request is not awaited and the layout is inflated either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean allow = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!allow) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }
        return inflater.inflate(R.layout.fragment_recorder_connect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        connectView = (RecorderConnectView) view.findViewById(R.id.ap_connect_view);
        // Routes taps on current_connect_wifi and wifi_connect_btn to onClick.
        connectView.setViewsClickListener(this);
        //显示Wi-Fi连接提示
        connectView.showConnectTips();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wi-Fi is switched on before the receiver filter is built and before any P2P call is
        // made.
        WifiUtils.enableWifi(getContext());
        initIntentFilter();
    }

    private void initIntentFilter() {
        //  Indicates a change in the Wi-Fi P2P status.
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);

        // Indicates a change in the list of available peers.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);

        // Indicates the state of Wi-Fi P2P connectivity has changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        // Indicates this device's details have changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        // Discovery start and stop changes are also delivered to the receiver.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
    }

    private void registerWifiReceiver() {
        // The receiver is built once and reused across registrations.
        if (wifiDirectReceiver == null) {
            wifiDirectReceiver = new WiFiDirectBroadcastReceiver(wifiP2pManager, wifiP2pChannel, this, this);
        }
        if (!receiverRegistered) {
            getActivity().registerReceiver(wifiDirectReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * 取消注册
     */
    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            try {
                // If the receiver is not registered the call throws IllegalArgumentException; the
                // flag then stays true and the stack trace is printed.
                getActivity().unregisterReceiver(wifiDirectReceiver);
                receiverRegistered = false;
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 状态显示为搜索中
     */
    private void resetConnectView() {
        // connectView is null before onViewCreated, so each view helper checks it.
        if (connectView != null) {
            connectView.showSearching();
        }
    }

    /**
     * 显示连接提示
     */
    public void refreshConnectView() {
        if (connectView != null) {
            connectView.showConnectTips();
            // Safe to dereference connectView inside refreshWifiStatus only because of the null
            // check above.
            refreshWifiStatus();
        }
    }

    public void setP2PSsid(String ssid) {
        if (connectView != null) {
            connectView.setCurrentP2PSSID(ssid);
        }
    }

    private void refreshWifiStatus() {
        // A shown P2P link refreshes its own label; otherwise the system SSID is shown, and an
        // empty SSID leaves the previous label in place.
        if (connectView.isP2pConnected()) {
            connectView.refreshCurrentWifi();
        } else {
            String ssid = wifiHelper.getCurrentSsid();
            if (!StringUtils.isEmpty(ssid)) {
                connectView.setCurrentWifi(ssid);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // userVisible is the inherited flag; onPause sets it while no attempt has run yet, so
        // resuming replays the visible hint and starts checkAndConnect.
        if (userVisible) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Discovery is stopped, and the hidden branch of setUserVisibleHint unregisters the
        // receiver.
        stopPeerDiscovery();
        setUserVisibleHint(false);
        if (firstVisible) {
            userVisible = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps a pending timeout from refreshing the view after the fragment is destroyed.
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before attachment, when the manager, helper and view are not yet
        // set.
        if (!isAdded()) {
            return;
        }
        if (isVisibleToUser) {
            refreshConnectView();
            checkAndConnect();
        } else {
            unregisterWifiReceiver();
        }
    }

    private void checkAndConnect() {
        // Runs once per attempt; for example, several visibility changes after one tap start only
        // one connection sequence.
        if (firstVisible) {
            resetConnectView();
            // With the Wi-Fi Direct preference on, an existing group is checked first; otherwise
            // only the AP gateway is tried.
            if (RecorderPreferences.getWifiDirectStatus(getContext())) {
                requestGroupInfo();
            } else {
                checkLocalConnection();
            }
            firstVisible = false;
        }
    }

    /**
     * 查询已连接的WifiP2p group 如果已经存在 则可以直接请求消息
     */
    private void requestGroupInfo() {
        // Clears the one-device guard so the group-info result can start a fresh connect.
        connecting = false;
        if (wifiP2pManager != null) {
            wifiP2pManager.requestGroupInfo(wifiP2pChannel, this);
            LogUtil.error("requestWifiP2pGroupInfo");
        }
    }

    private void startDiscoverPeers() {
        LogUtil.error("startDiscoverPeersLogic");
        // The receiver is registered before discovery starts so peer changes are delivered to
        // onPeersAvailable.
        resetConnectView();
        registerWifiReceiver();
        discoverPeers();
    }


    /**
     * 成功设置搜索之后会收到WifiP2pBroadcast回调
     * 收到当前P2P设备变化或者P2P列表变化 会对设备进行连接
     */
    private void discoverPeers() {
        if (wifiP2pManager != null) {
            wifiP2pManager.discoverPeers(wifiP2pChannel, null);
            // Eight seconds after discovery starts, the timeout ends the search unless a connect
            // replaces it.
            postTimeout(8000);
        }
    }

    private void postTimeout(int delay) {
        // Removing first keeps one pending timeout, and the newest delay wins; for example, a 30 s
        // connect replaces an 8 s discovery timeout.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, delay);
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the guard so a later attempt may connect, stops discovery and returns the
            // view to the tips state.
            connecting = false;
            stopPeerDiscovery();
            refreshConnectView();
        }
    };

    /**
     * 停止搜索
     */
    private void stopPeerDiscovery() {
        if (wifiP2pManager != null) {
            wifiP2pManager.stopPeerDiscovery(wifiP2pChannel, null);
        }
    }

    /**
     * 连接指定的Wi-Fi P2P设备
     * <p>通过 connecting 防止重复连接
     */
    private void connectToDevice(WifiP2pDevice device) {
        // Only one connect runs at a time; handlePeerDevices checks the same flag.
        if (wifiP2pManager != null && !connecting) {
            LogUtil.error("connectWifiP2PDevice--->" + "device = " + device.deviceName);
            connecting = true;
            // Kept so the config response on the P2P path can record it as the device's SSID.
            p2pOwnerName = device.deviceName;
            final WifiP2pConfig config = new WifiP2pConfig();
            config.deviceAddress = device.deviceAddress;
            // Push-button WPS, so no PIN is entered on either side.
            config.wps.setup = WpsInfo.PBC;
            wifiP2pManager.connect(wifiP2pChannel, config, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    connecting = true;
                    LogUtil.error("connect config onSuccess");
                }

                @Override
                public void onFailure(int reason) {
                    // A failed connect removes any partial group, which also clears the guard, and
                    // returns the view to tips.
                    connecting = false;
                    removeWifiGroup();
                    refreshConnectView();
                    LogUtil.error("connect config onFailure--->" + "reason = " + reason);
                }
            });
            // Bounds the wait for onConnectionInfoAvailable, which cancels it.
            postTimeout(30000);
        }
    }

    /**
     * 退出当前P2P group
     */
    private void removeWifiGroup() {
        connecting = false;
        if (wifiP2pManager != null) {
            wifiP2pManager.removeGroup(wifiP2pChannel, null);
        }
    }

    /**
     * 当前Wi-Fi或者P2P已经连接，尝试重连设备
     */
    private void reconnectDevice(final String ip) {
        // Discovery and the receiver are stopped first; the disconnect for the stored session id
        // precedes the connect to the given address, whose login reply arrives in onIOCtrlMessage.
        stopPeerDiscovery();
        unregisterWifiReceiver();
        //为重新尝试 先断线再连接
        UNTool.getInstance().sendDisConnectDevice(CCGlobal.deviceSid);
        UNTool.getInstance().sendConnectDevice(ip, "12345");
    }

    /**
     * 当前未开启Wi-Fi P2P 或者未开启Wi-Fi连接
     * 检查当前是否已连接行车记录仪的AP_Wi-Fi热点
     */
    private void checkLocalConnection() {
        LogUtil.error("not open wifi direct, try to get device config");
        String ip = WifiUtils.getGatewayIp(getContext());
        // Only the recorder's AP gateway address leads to a config request. Any other network just
        // arms a 5 s timeout.
        // The address may carry a port after the host; the gateway is compared with the host.
        if (apGatewayIp.split(":")[0].equals(ip)) {
            LogUtil.error("local connect ap wifi ip is " + ip);
            requestDeviceConfig(apGatewayIp);
        } else {
            // Five seconds later, the timeout returns the view to the tips state.
            postTimeout(5000);
        }
    }

    /**
     * 已获取设备配置信息
     *
     * @param ip 设备IP地址
     */
    private void onDeviceConfigReady(String ip) {
        // Only a parsed device is stored: it leaves offline mode, records the address it was
        // reached at, and persists its config, identity and firmware details.
        if (CCGlobal.device != null) {
            CCGlobal.isOffLineMode = false;
            CCGlobal.device.setIp(ip);
            CCGlobal.saveDeviceConfig();
            X1Device device = CCGlobal.device;
            DeviceInfoStore.saveDeviceInfo(getContext(), device.getProduct_sn(), device.getProduct_wifimac(),
                    device.getProduct_cpuid(), device.getProduct_vsn(), device.getOtaVersion());
            FirmwareVersionHelper.saveFacturerVersion(getContext(), device.getManufacturer(), device.getOtaVersion(),
                    device.getBuildTime(), device.getGps_data_version(), device.getObd_version(), device.getProduct_vsn());
        }
        if (CCGlobal.isWifiApMode() && CCGlobal.isSupportP2PMode()
                && RecorderPreferences.getWifiDirectStatus(getContext())) {
            //建立连接且开启了P2P模式，且采集器为AP模式 则请求切换P2P模式
            LogUtil.error("current mode is AP mode, auto request change to p2p mode");
            // Mode 2 is P2P per switchWifiMode's comment; a successful switch leads to peer
            // discovery in handleWifiModeResult.
            switchWifiMode(ip, 2);
        } else {
            // Without the mode switch, a known device logs in through UNTool, and otherwise the
            // view returns to tips.
            if (CCGlobal.isDeviceConnect()) {
                LogUtil.error("start preView video...");
                reconnectDevice(ip);
            } else {
                LogUtil.error("get config fail...");
                refreshConnectView();
            }
        }
    }

    private void notifyParentReady() {
        // The parent is cast to RecorderMainFragment; with no parent, nothing happens and the
        // timeout stays armed.
        RecorderMainFragment mainFragment = (RecorderMainFragment) getParentFragment();
        if (mainFragment != null) {
            handler.removeCallbacks(timeoutRunnable);
            mainFragment.showSecondPage();
        }
    }

    private void handleConfigFailure(String ip, IOException e) {
        // The first failure retries the same address once; for example, a timed-out P2P request is
        // sent again, and a second failure only refreshes the view.
        if (!errorRetried) {
            requestDeviceConfig(ip);
            errorRetried = true;
        } else {
            // On the AP address, a session login is attempted even without config.
            if (ip.equals(apGatewayIp)) {
                reconnectDevice(ip);
            } else {
                refreshConnectView();
            }
        }
    }

    private void showError(int code, String msg) {
        // For example, code 500 with msg busy shows "code=500,msg=busy" before the view returns to
        // tips.
        TopToast.showMessage(String.format(Locale.getDefault(), "code=%d,msg=%s", code, msg)
                , false);
        refreshConnectView();
    }

    private void handleWifiModeResult(int mode, HttpResult httpResult) {
        // On success, the device is flagged offline and not viewed while it changes mode.
        if (httpResult != null && httpResult.isSuccess()) {
            CCGlobal.isOffLineMode = true;
            CCGlobal.isViewDevice = false;
            // Mode 2 searches for the device over P2P; mode 0 drops any group and opens the Wi-Fi
            // picker so the user can choose a network.
            if (mode == 2) {
                startDiscoverPeers();
            } else if (mode == 0) {
                removeWifiGroup();
                DeviceInfoUtils.openWifiPicker(getContext());
            }
        } else {
            // A failed switch falls back to logging in at the address stored on the device.
            if (CCGlobal.isDeviceConnect()) {
                reconnectDevice(CCGlobal.device.getIp());
            } else {
                refreshConnectView();
            }
        }
    }

    /**
     * 同步机器时间
     */
    private void syncDeviceTime() {
        // Config version 3 and later take epoch seconds plus the zone offset in seconds; for
        // example, UTC+8 gives 28800000 ms, sent as 28800.
        if (CCGlobal.device.getConfig_version() >= 3) {
            long time_second = System.currentTimeMillis();
            byte[] arrayOfByte = UNIOCtrlDefs.AW_cdr_set_net_time
                    .combindContent(time_second / 1000,
                            TimeZone.getDefault().getOffset(time_second) / 1000);
            CCGlobal.sendIOCtrlMsgToDevs(
                    new IOCtrlMessage(CCGlobal.deviceSid,
                            41144, arrayOfByte,
                            UNIOCtrlDefs.AW_cdr_set_net_time.getTotalSize()));

        } else {
            // Older versions take local calendar fields; Calendar.MONTH counts from 0, hence the
            // +1.
            Calendar localCalendar = Calendar.getInstance();
            int hourOfDay = localCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = localCalendar.get(Calendar.MINUTE);
            int second = localCalendar.get(Calendar.SECOND);
            byte[] arrayOfByte = UNIOCtrlDefs.AW_cdr_set_time
                    .combindContent(
                            localCalendar.get(Calendar.YEAR),
                            localCalendar.get(Calendar.MONTH) + 1,
                            localCalendar.get(Calendar.DAY_OF_MONTH),
                            hourOfDay, minute, second);
            CCGlobal.sendIOCtrlMsgToDevs(
                    new IOCtrlMessage(CCGlobal.deviceSid, 40977,
                            arrayOfByte, UNIOCtrlDefs.AW_cdr_set_time.getTotalSize()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the matching system settings and re-arms both flags, so the attempt reruns
            // when the fragment becomes visible again.
            case R.id.current_connect_wifi:
                if (connectView.isP2pConnected()) {
                    DeviceInfoUtils.openWifiP2pSettings(v.getContext());
                } else {
                    DeviceInfoUtils.openWifiPicker(v.getContext());
                }
                firstVisible = true;
                errorRetried = false;
                break;
            case R.id.wifi_connect_btn:
                // Re-arms both flags and starts an attempt at once.
                firstVisible = true;
                errorRetried = false;
                checkAndConnect();
                break;
            default:
        }
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg ioCtrlMessage) {
        IOCtrlReturnMsg msg = ioCtrlMessage;
        int type = msg.getIOCTRLType();
        LogUtil.error("refreshUI--->" + "type = " + Integer.toHexString(type));
        switch (type) {
            // A login with config already known sets up the device and shows the parent's second
            // page; otherwise all config is requested over the session.
            case UNTool.TYPE_LOGIN_OK:
                if (CCGlobal.isDeviceConnect()) {
                    onDeviceConnected();
                    notifyParentReady();
                } else {
                    CCGlobal.getAllConfig();
                }
                break;
            case UNTool.TYPE_CONNECT_FAIL:
                refreshConnectView();
                break;
            // Parsed as the full config response; the device then takes the current SSID and the
            // AP address before setup and the page change.
            case 41013:
                CCGlobal.respGetAllConfig_cdr(msg);
                CCGlobal.device.setWifi_ssid(wifiHelper.getCurrentSsid());
                CCGlobal.device.setIp(apGatewayIp);
                DeviceInfoStore.saveWifiSsid(getContext(), wifiHelper.getCurrentSsid());
                onDeviceConnected();
                notifyParentReady();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the offline and view flags, reports connected state 1 and sends two control messages;
     * the time, unit and GPS-tips sync needs a device object.
     */
    private void onDeviceConnected() {
        CCGlobal.isOffLineMode = false;
        CCGlobal.isViewDevice = false;
        CCGlobal.sendConnectState(1);
        CCGlobal.sendIOCtrlMsgToDevs(41102, 0L);
        CCGlobal.sendIOCtrlMsgToDevs(41002, 1L);

        if (CCGlobal.device != null) {
            syncDeviceTime();
            syncUnitSetting(CCGlobal.device.getMeasure_unit());
            ensureGpsTipsMode(CCGlobal.device.getProduct_vsn());
        }
    }

    /**
     * 设备未设置GPS提示模式时，读取本地保存的值
     *
     * @param productVsn 设备版本
     */
    private void ensureGpsTipsMode(String productVsn) {
        // A negative mode means the device has none set, so the value stored under its version
        // string is used.
        if (CCGlobal.device.getGps_tips_mode() < 0) {
            int gpsTipsMode = DeviceInfoStore.getIntValue(getContext(), productVsn);
            CCGlobal.device.setGps_tips_mode(gpsTipsMode);
        }
    }

    /**
     * 同步公英制设置
     *
     * @param unit 公英制
     */
    private void syncUnitSetting(int unit) {
        int saveUnit = UnitConverter.getUnitSystem(getContext());
        // Sends the phone's saved unit only when it differs; for example, device 0 and saved 1
        // sends 1.
        if (unit != saveUnit) {
            CCGlobal.sendIOCtrlMsgToDevs(41146, saveUnit);
        }
    }

    /*******************************WifiP2pManager.ChannelListener***************************/
    @Override
    public void onChannelDisconnected() {
        //Wi-Fi P2p 连接渠道失效，重新初始化
        if (wifiP2pManager != null) {
            wifiP2pChannel = wifiP2pManager.initialize(getContext(), getContext().getMainLooper(), this);
            // The receiver holds the channel it was built with, so it is built again on the new one.
            boolean registered = receiverRegistered;
            unregisterWifiReceiver();
            wifiDirectReceiver = null;
            if (registered) {
                registerWifiReceiver();
            }
        }
    }

    /******************************WifiP2pManager.ConnectionInfoListener***************************/

    /**
     * 设置连接P2P设备之后，系统会回调该方法
     *
     * @param wifiP2pInfo 该字段包含组所有者的IP地址 我们使用该地址连接到相应的服务器从而提供命令交互
     */
    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo wifiP2pInfo) {
        // Clears the guard whatever the info; without a group owner address nothing follows and
        // the timeout keeps running.
        connecting = false;
        if (wifiP2pInfo != null && wifiP2pInfo.groupOwnerAddress != null) {
            LogUtil.error("onConnectionInfoAvailable---> " + "info = " + wifiP2pInfo.toString());
            handler.removeCallbacks(timeoutRunnable);
            //先去拿配置信息, on the port of the Wi-Fi Direct address setting
            requestDeviceConfig(wifiP2pInfo.groupOwnerAddress.getHostAddress() + p2pGroupOwnerIp.replaceFirst("[^:]*", ""));
        }
    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
        if (wifiP2pGroup != null && wifiP2pGroup.getOwner() != null) {
            LogUtil.error("get group info and get device config");
            // The owner's name is kept for the SSID, and the configured P2P address is used as is,
            // port included.
            p2pOwnerName = wifiP2pGroup.getOwner().deviceName;
            requestDeviceConfig(p2pGroupOwnerIp);
            setP2PSsid(wifiP2pGroup.getOwner().deviceName);
        } else {
            // With no group, discovery starts and the shown P2P name is cleared.
            startDiscoverPeers();
            setP2PSsid("");
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {
        // Peer changes are ignored while a device session is up.
        if (wifiP2pDeviceList == null || CCGlobal.isDeviceConnect()) {
            return;
        }
        Collection<WifiP2pDevice> wifiList = wifiP2pDeviceList.getDeviceList();
        if (!wifiList.isEmpty()) {
            this.handlePeerDevices(wifiList);
        }
    }

    /**
     * 新的或者改变的WifiP2p设备，只处理第一个非空设备
     */
    private void handlePeerDevices(Collection<WifiP2pDevice> wifiList) {
        // Only the first non-null entry is examined because of the break; for example, the list
        // [null, A, B] acts on A alone.
        for (WifiP2pDevice device : wifiList) {
            if (device == null) {
                continue;
            }
            // AVAILABLE starts a connect if none is pending; CONNECTED only cancels the timeout.
            if (device.status == WifiP2pDevice.AVAILABLE && !connecting) {
                connectToDevice(device);
                if (connectView != null) {
                    connectView.setWifiConnectTips(R.string.torneren_device_connecting);
                }
            } else if (device.status == WifiP2pDevice.CONNECTED) {
                handler.removeCallbacks(timeoutRunnable);
            }
            break;
        }
    }

    //请求设备配置信息 /api/config
    private void requestDeviceConfig(final String ip) {
        // Clears the guard so a later peer event can connect again.
        connecting = false;
        if (connectView != null) {
            connectView.setWifiConnectTips(R.string.torneren_device_connecting);
        }
        String url = String.format(Locale.getDefault(), "http://%s/api/config", ip);
        LogUtil.error("getConfig--->" + "url  = " + url);
        Request request = new Request.Builder().url(url).build();
        // enqueue runs callbacks off the handler's thread, so each outcome is posted to the
        // handler before it is handled.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleConfigFailure(ip, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.error("getConfig onResponse--->" + "response = " + response.toString());
                // A non-200 answer from the AP address skips parsing and tries a session login,
                // allowing 8 s for its reply.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    if (ip.equals(apGatewayIp)) {
                        response.close();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                reconnectDevice(ip);
                                postTimeout(8000);
                            }
                        });
                        return;
                    }
                }
                String body = response.body().string();

                final HttpResult result = JSONObject.parseObject(body, HttpResult.class);
                // Success needs a success flag and non-empty data, which holds the device JSON as
                // a string.
                if (result != null && result.isSuccess() && !TextUtils.isEmpty(result.getData())) {
                    final String config = result.getData();
                    LogUtil.error("config = " + config);
                    // CCGlobal.device is replaced here on the HTTP thread, before
                    // onDeviceConfigReady runs.
                    CCGlobal.device = JSONObject.parseObject(config, X1Device.class);
                    // The SSID is the current Wi-Fi's on the AP path. On P2P it is the group owner's
                    // name.
                    if (CCGlobal.device != null) {
                        // An unparsed device keeps no SSID.
                        CCGlobal.device.setWifi_ssid(ip.equals(apGatewayIp) ? wifiHelper.getCurrentSsid() : p2pOwnerName);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDeviceConfigReady(ip);
                        }
                    });
                } else if (result != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showError(result.getCode(), result.getMsg());
                        }
                    });
                }
            }
        });
    }

    //切换模式 ctrl  41192-wifi模式 mode:0=STA 2=P2P
    private void switchWifiMode(String ip, final int mode) {
        String url = String.format(Locale.getDefault(), "http://%s/api/ctrl", ip);
        LogUtil.error("change wifiMode url  = " + url);
        // Posts the form fields cmd=41192 and arg=mode to /api/ctrl; for example, mode 2 sends
        // arg=2.
        FormBody requestBody = new FormBody.Builder()
                .add("cmd", String.valueOf(41192))
                .add("arg", String.valueOf(mode))
                .build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtil.error("change wifiMode failure--->" + "e = " + e.toString());
                // A network failure stops any discovery and returns the view to tips.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopPeerDiscovery();
                        refreshConnectView();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.error("change wifiMode--->" + "response = " + response.toString());
                String body = response.body().string();
                // The result may be null; handleWifiModeResult treats that as failure.
                final HttpResult result = JSONObject.parseObject(body, HttpResult.class);
                LogUtil.error("change wifiMode--->" + "httpResult = " + result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleWifiModeResult(mode, result);
                    }
                });
            }
        });
    }

    @Override
    protected String getPageName() {
        return "RecorderConnectFragment";
    }
}
