/*
 * Drives the main screen's recorder tab under Robolectric and checks that device events leave the
 * connected page and show a message. A DashcamStandIn plays the camera and an ApiStandIn answers
 * every app host. setUp saves the hosts, grants location permissions, stores the device addresses
 * and sets a DHCP gateway before any activity is built, so openRecorderTab must run after it. Each
 * test opens the tab and waits until the global connection flag and the visible settings page both
 * say connected. It then triggers an event and reads the message back from the toast_tips view
 * among the window manager's views.
 */
package com.torneren.V3.recorder;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.V3MainActivity;
import com.torneren.V3.config.HostConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.api.ApiStandIn;
import standin.dashcam.DashcamStandIn;

import static com.torneren.V3.recorder.RecorderConnectTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device events on the main screen's recorder tab: each of them sends the tab back to the connect
 * page with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderEventsTest {

    /**
     * A fresh folder per test holds the media the dashcam server serves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private DashcamStandIn standIn;
    private ApiStandIn api;
    /**
     * Set by openRecorderTab; it stays null if no RecorderMainFragment is attached, and every
     * helper that reads it then fails.
     */
    private RecorderMainFragment main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIn = new DashcamStandIn(tmp.newFolder("media"));
        standIn.start(0);
        // The main screen also talks to the app's servers: every host points at their stand-in.
        api = ApiStandIn.start();
        JSONObject hosts = new JSONObject();
        for (String key : new String[]{HostConfig.KEY_API_HOST, HostConfig.KEY_DEVICE_HOST, HostConfig.KEY_UC_HOST,
                HostConfig.KEY_SUP_HOST, HostConfig.KEY_V_HOST, HostConfig.KEY_UP_HOST, HostConfig.KEY_SHARE_HOST}) {
            hosts.put(key, api.getBaseUrl());
        }
        HostConfig.saveHosts(app, hosts);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The first saved address is the running camera server; nothing in this test starts a
        // server at the second.
        RecorderPreferences.setDeviceAddresses(app, standIn.address(), "127.0.0.2:1");
        DhcpInfo info = new DhcpInfo();
        info.gateway = 0x0100007F;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(info);
    }

    @After
    public void tearDown() {
        // The message bar goes after its 2 s, so the next test starts without one.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Ends the device service session so the next test connects from scratch, before both
        // servers are stopped.
        UNTool.getInstance().stopUNServiceResp(null);
        standIn.stop();
        api.stop();
    }

    @Test
    public void disconnectSendsTheTabBack() throws Exception {
        openRecorderTab();
        waitFor(connected(true));

        // Stopping the camera server drops the link. The wait needs both the flag and the page to
        // turn false, after which the device record must be cleared and the disconnect message
        // shown.
        standIn.stop();
        waitFor(connected(false));
        assertNull(CCGlobal.device);
        assertToast(R.string.toast_device_disconnect);
    }

    @Test
    public void mismatchAndLowVersionRepliesSendTheTabBack() throws Exception {
        openRecorderTab();
        waitFor(connected(true));
        // Fed straight to the fragment with the current session id and an empty payload, as a
        // device reply would arrive; the test expects type 12292 to give the mismatch message and
        // leave the connected page.
        main.onIOCtrlMessage(new IOCtrlReturnMsg(CCGlobal.deviceSid, 12292, new byte[0]));
        waitFor(toastShown(R.string.toast_app_device_mismatch));
        assertFalse(onConnectedPage());

        // Returns to the connected page first, so the next assertFalse shows that type 12293 alone
        // sent the tab back.
        main.showSecondPage();
        main.onIOCtrlMessage(new IOCtrlReturnMsg(CCGlobal.deviceSid, 12293, new byte[0]));
        waitFor(toastShown(R.string.toast_app_device_low_version));
        assertFalse(onConnectedPage());
    }

    private void openRecorderTab() {
        V3MainActivity activity = Robolectric.buildActivity(V3MainActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.bottom_tab_container)).getChildAt(2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecorderMainFragment) {
                main = (RecorderMainFragment) fragment;
            }
        }
    }

    /**
     * The SettingsFragment child counts as the connected page; when it is missing this returns
     * false, the same answer as disconnected.
     */
    private boolean onConnectedPage() {
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                return !fragment.isHidden();
            }
        }
        return false;
    }

    private Callable<Boolean> connected(final boolean connected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Flag and page must both match the wanted state, so a page that changed before
                // the flag, or the reverse, keeps the wait going.
                return CCGlobal.isDeviceConnect() == connected && onConnectedPage() == connected;
            }
        };
    }

    private Callable<Boolean> toastShown(final int messageRes) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // toastText is null while no message bar is up; calling equals on the resource
                // string turns that case into a plain false instead of an exception.
                return app.getString(messageRes).equals(toastText());
            }
        };
    }

    private void assertToast(int messageRes) {
        assertEquals(app.getString(messageRes), toastText());
    }

    /**
     * Looks through every view the window manager holds and keeps the text of the last one with a
     * toast_tips child, or null if none has one.
     */
    private String toastText() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        String text = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            TextView tips = (TextView) view.findViewById(R.id.toast_tips);
            if (tips != null) {
                text = tips.getText().toString();
            }
        }
        return text;
    }
}
