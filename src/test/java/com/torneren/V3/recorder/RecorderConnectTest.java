/*
 * Tests RecorderMainFragment inside a bare FragmentActivity, connecting to a DashcamStandIn. setUp
 * starts the dashcam and grants location permissions. openTab adds the fragment and installs a
 * UNTool callback that passes every device message to the fragment and rebroadcasts it as
 * ACTION_TURN_MSG. Each test picks a path through RecorderPreferences' two device addresses, the
 * Wi-Fi Direct flag and the DHCP gateway. Tests feed RecorderConnectFragment's Wi-Fi Direct
 * callbacks by hand and use waitFor to poll until CCGlobal reports a connection and the
 * SettingsFragment child is visible. tearDown stops UNTool and the dashcam and turns the Wi-Fi
 * Direct flag back off.
 */
package com.torneren.V3.recorder;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.provider.dao.FacturerVersionDao;
import com.torneren.V3.recorder.states.RecorderStatesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.dashcam.DashcamStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recorder tab against the dashcam stand-in: the connect page finds the dashcam on its hotspot
 * or over Wi-Fi Direct and the tab turns to the connected page. The host's Wi-Fi Direct finds no
 * one by itself (HostWifiDirect); the tests answer with the dashcam's group. The test does the
 * main screen's part: device messages go to the tab and out as the turn-message broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderConnectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private DashcamStandIn standIn;
    /**
     * Set by openTab; null until a test calls it.
     */
    private RecorderMainFragment main;
    /**
     * The host activity, also created by openTab; the states test reads the activities it starts.
     */
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIn = new DashcamStandIn(tmp.newFolder("media"));
        standIn.start(0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Stopping UNTool before the dashcam ends the connection before its other end goes away.
        UNTool.getInstance().stopUNServiceResp(null);
        standIn.stop();
        // Wi-Fi Direct tests set this flag, so it is cleared to keep the next test from starting
        // with it on.
        RecorderPreferences.setWifiDirectStatus(app, false);
    }

    @Test
    public void hotspotConnectShowsConnectedPageAndAllConfigFillsDevice() throws Exception {
        RecorderPreferences.setDeviceAddresses(app, standIn.address(), "127.0.0.2:1");
        setWifiGateway(0x0100007F); // 127.0.0.1, the host of the hotspot address
        openTab();

        waitFor(connectedPageShown());
        assertEquals(standIn.address(), CCGlobal.device.getIp());
        // Mode 0 for the hotspot connection, compared with 2 after the Wi-Fi Direct switch in the
        // next test.
        assertEquals(0, CCGlobal.device.getWifi_boot_connect_mode());
        TextView version = (TextView) settingsPage().getView().findViewById(R.id.recorder_device_version);
        assertEquals("X1-V1.0.0", version.getText().toString());
        // The connected dashcam's firmware joins the known versions the update check asks about.
        assertEquals("V1.0.0", new FacturerVersionDao(app).findByVsn(CCGlobal.device.getProduct_vsn()).getVersion());

        // The dashcam reports a config change; its whole-config reply becomes the device.
        CCGlobal.device.setProduct_sn("stale");
        // The message goes straight to the fragment, as if the callback listener had delivered it.
        main.onIOCtrlMessage(new IOCtrlReturnMsg(CCGlobal.deviceSid, 45063, new byte[0]));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "SN-STANDIN-0001".equals(CCGlobal.device.getProduct_sn());
            }
        });
        // Replacing the device from the reply must keep the address it was reached at.
        assertEquals(standIn.address(), CCGlobal.device.getIp());
    }

    @Test
    public void wifiDirectPicksTheGroupOwnerAndSwitchesTheDashcamFromItsHotspot() throws Exception {
        // The slots are swapped here: only the Wi-Fi Direct address points at the dashcam.
        RecorderPreferences.setDeviceAddresses(app, "127.0.0.2:1", standIn.address());
        RecorderPreferences.setWifiDirectStatus(app, true);
        setWifiGateway(0x0100007F);
        openTab();
        RecorderConnectFragment connectPage = connectPage();

        // A group with the dashcam as owner: the dashcam is still on its hotspot, so it is asked
        // to change to Wi-Fi Direct and the page looks for it again.
        connectPage.onGroupInfoAvailable(dashcamGroup());
        // A device with offline mode still on means the dashcam was reached and asked to switch,
        // but is not yet connected again.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CCGlobal.device != null && CCGlobal.isOffLineMode;
            }
        });
        // The connected page stays hidden while the switch is pending.
        assertTrue(settingsPage().isHidden());

        // Discovery finds it in its group: the group owner is asked on the setting's port.
        connectPage.onConnectionInfoAvailable(dashcamOwnsGroup());
        waitFor(connectedPageShown());
        assertEquals(standIn.address(), CCGlobal.device.getIp());
        // The connect mode now reports 2, the Wi-Fi Direct case.
        assertEquals(2, CCGlobal.device.getWifi_boot_connect_mode());
        TextView name = (TextView) settingsPage().getView().findViewById(R.id.recorder_device_name);
        // The device name shows the group owner's deviceName after the "Connected: " prefix.
        assertEquals("Connected: DASHCAM-STANDIN", name.getText().toString());
    }

    @Test
    public void wifiDirectByDiscoveryNamesTheDashcam() throws Exception {
        RecorderPreferences.setDeviceAddresses(app, "127.0.0.2:1", standIn.address());
        RecorderPreferences.setWifiDirectStatus(app, true);
        // Unlike the other tests, this one sets no DHCP gateway.
        openTab();
        RecorderConnectFragment connectPage = connectPage();

        // No group yet: discovery finds the dashcam and the phone connects to it. In the group
        // formed, the dashcam, still on its hotspot, is asked to change to Wi-Fi Direct, then
        // reached again.
        connectPage.onGroupInfoAvailable(null);
        WifiP2pDevice dashcam = dashcamGroup().getOwner();
        // The owner from dashcamGroup is offered as the only peer, with status AVAILABLE.
        dashcam.status = WifiP2pDevice.AVAILABLE;
        connectPage.onPeersAvailable(new WifiP2pDeviceList(new ArrayList<>(Collections.singletonList(dashcam))));
        // The first connection info reaches the dashcam on its hotspot and asks it to switch. The
        // wait below covers that step.
        connectPage.onConnectionInfoAvailable(dashcamOwnsGroup());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CCGlobal.device != null && CCGlobal.device.getIp() != null && CCGlobal.isOffLineMode;
            }
        });
        // The second connection info, sent after the switch, is the one expected to end on the
        // connected page.
        connectPage.onConnectionInfoAvailable(dashcamOwnsGroup());
        waitFor(connectedPageShown());
        TextView name = (TextView) settingsPage().getView().findViewById(R.id.recorder_device_name);
        assertEquals("Connected: DASHCAM-STANDIN", name.getText().toString());
    }

    @Test
    public void statesScreenShowsTheDashcamsStatesAndFormatsItsCard() throws Exception {
        RecorderPreferences.setDeviceAddresses(app, standIn.address(), "127.0.0.2:1");
        setWifiGateway(0x0100007F);
        openTab();
        waitFor(connectedPageShown());

        settingsPage().getView().findViewById(R.id.recorder_states_button).performClick();
        // The states button's intent is taken from the host activity and used to build
        // RecorderStatesActivity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RecorderStatesActivity.class.getName(), intent.getComponent().getClassName());
        final RecorderStatesActivity states = Robolectric.buildActivity(RecorderStatesActivity.class, intent)
                .setup().get();
        // The states reply (card normal) asks for the card's size, which fills the usage bar.
        final ProgressBar usage = (ProgressBar) states.findViewById(R.id.tf_card_status_pro_bar);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A maximum above 0 shows that the card size has arrived; it must equal the
                // device's total.
                return usage.getMax() > 0;
            }
        });
        assertEquals(CCGlobal.device.getTotal(), usage.getMax());

        states.findViewById(R.id.tf_card_format_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the format replaces the confirm dialog with a ConfirmLoadingDialog as the
        // latest dialog.
        confirm.findViewById(R.id.dialog_button_confirm).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ConfirmLoadingDialog && loading.isShowing());
        // The format is finished when the loading dialog closes; the confirm dialog must also be
        // closed by then.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        assertFalse(confirm.isShowing());
    }

    private void openTab() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main = RecorderMainFragment.newInstance();
        // commitNow attaches the fragment at once, before the callback listener below can deliver
        // messages to it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        UNTool.getInstance().setCallbackListener(new UNTool.UNToolCallbackListener() {
            @Override
            public void handleUNToolCallback(IOCtrlReturnMsg msg) {
                // The fragment sees each message before the broadcast goes out to any receivers.
                main.onIOCtrlMessage(msg);
                Intent intent = new Intent(TornerenBaseActivity.ACTION_TURN_MSG);
                intent.putExtra(TornerenBaseActivity.EXTRA_IOCTRL_MSG, msg);
                app.sendBroadcast(intent);
            }
        });
        // Runs the tasks the fragment posted while starting, which begin the connection attempt.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setWifiGateway(int gateway) {
        DhcpInfo info = new DhcpInfo();
        info.gateway = gateway;
        // The DHCP gateway is set on the shadow of the app's WifiManager, where the hotspot path
        // reads it.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(info);
    }

    private static WifiP2pGroup dashcamGroup() {
        WifiP2pDevice owner = new WifiP2pDevice();
        owner.deviceName = "DASHCAM-STANDIN";
        owner.deviceAddress = "02:00:00:00:00:01";
        WifiP2pGroup group = new WifiP2pGroup();
        group.setOwner(owner);
        return group;
    }

    /**
     * The owner address is loopback, where the DashcamStandIn runs, so it pairs with the port from
     * the saved Wi-Fi Direct address.
     */
    private static WifiP2pInfo dashcamOwnsGroup() throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        return info;
    }

    private Callable<Boolean> connectedPageShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires the connection, the existence of the settings child and that child
                // being shown, so a hidden or missing page keeps the wait going.
                return CCGlobal.isDeviceConnect() && settingsPage() != null && !settingsPage().isHidden();
            }
        };
    }

    private SettingsFragment settingsPage() {
        return (SettingsFragment) child(SettingsFragment.class);
    }

    private RecorderConnectFragment connectPage() {
        return (RecorderConnectFragment) child(RecorderConnectFragment.class);
    }

    /**
     * Returns the first child fragment of the given type, or null before the fragment has added
     * one.
     */
    private Fragment child(Class<?> type) {
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Idles the main looper and checks the condition, sleeping 20 ms between rounds, for up to 400
     * rounds (about 8 s), then throws an AssertionError.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
