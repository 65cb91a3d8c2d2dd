package com.torneren.V3.recorder2;

import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.dashcam.DashcamStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDV recorder tab against the dashcam stand-in: the connect page searches the LAN, connects
 * to the camera that answered, asks for its config and starts the stream; once the stream runs
 * the tab shows the preview page (a 360 camera's: the VR page). Device messages reach the tab as
 * the main screen hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public class SdvConnectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DashcamStandIn standIn;
    private RecorderMainFragment tab;

    @Before
    public void setUp() throws Exception {
        standIn = new DashcamStandIn(tmp.newFolder("media"));
        standIn.start(0);
        RecorderPreferences.setDeviceAddresses(RuntimeEnvironment.getApplication(), standIn.address(), standIn.address());
        UNTool.getInstance().initTool(RuntimeEnvironment.getApplication());
        CCGlobal.initDirs(RuntimeEnvironment.getApplication());
        UNTool.getInstance().setCallbackListener(new UNTool.UNToolCallbackListener() {
            @Override
            public void handleUNToolCallback(IOCtrlReturnMsg msg) {
                tab.onIOCtrlMessage(msg);
            }
        });
    }

    @After
    public void tearDown() {
        UNTool.getInstance().stopUNServiceResp(null);
        standIn.stop();
    }

    /** Opens the tab and taps its connect button until the camera streams. */
    private FragmentActivity connect() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        tab = RecorderMainFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.wifi_connect_btn).performClick();
        for (int i = 0; i < 300 && !CCGlobal.isViewDevice; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(CCGlobal.isViewDevice);
        return activity;
    }

    @Test
    public void searchConnectAndStream() throws Exception {
        FragmentActivity activity = connect();
        assertFalse(CCGlobal.isOffLineMode);
        assertEquals("STANDIN0001", CCGlobal.device.getUid());
        assertEquals(standIn.address(), CCGlobal.device.getIp());
        assertEquals("SN-STANDIN-0001", CCGlobal.getDeviceSNCode());
        assertTrue(tab.getVideoHelper() != null);

        // The screen turns to landscape (the main screen takes the change itself): every page of
        // the tab gets it, the 360 page too, which has no video of its own for this camera.
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(land);
        for (android.support.v4.app.Fragment page : tab.getChildFragmentManager().getFragments()) {
            assertEquals(page instanceof RecorderOptFragment, !page.isHidden());
        }
    }

    @Test
    public void camera360ShowsTheVrPageWhoseModeButtonStepsThroughTheModes() throws Exception {
        standIn.stop();
        standIn = new DashcamStandIn(tmp.newFolder("media360"), false, true);
        standIn.start(0);
        RecorderPreferences.setDeviceAddresses(RuntimeEnvironment.getApplication(), standIn.address(), standIn.address());
        connect();
        VrRecorderFragment page = null;
        for (android.support.v4.app.Fragment fragment : tab.getChildFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                page = (VrRecorderFragment) fragment;
            }
        }
        ImageView mode = (ImageView) page.getView().findViewById(R.id.vr_change_mode);
        for (int level : new int[]{1, 2, 0}) {
            mode.performClick();
            assertEquals(level, mode.getDrawable().getLevel());
        }
    }

    @Test
    public void lateLoginReplyAfterConnectTimeoutDoesNotCrash() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        tab = RecorderMainFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The connect page gives up on the camera, whose login reply only comes after.
        tab.onIOCtrlMessage(new IOCtrlReturnMsg(0, 12290, new byte[0]));
        tab.onIOCtrlMessage(new IOCtrlReturnMsg(0, 12289, new byte[0]));
        assertFalse(CCGlobal.isOffLineMode);
    }
}
