/*
 * Connects the device service to a DashcamStandIn and loads the camera's full config into
 * CCGlobal.device. Then it drives RecorderVrLandOptView and its ShortcutSettingDialog without any
 * host fragment. Replies arrive through the UNTool callback into the received list, and waitFor
 * takes them out by type, so each test can block on the reply its own action causes. setUp returns
 * only after the config reply has been applied, so every test starts with CCGlobal.device filled
 * from the camera.
 */
package com.torneren.V3.recorder2;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.R;
import com.torneren.V3.widget.pickerview.NumberPickerView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.dashcam.DashcamStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The VR page's landscape overlay against the dashcam stand-in: the setting row of the video tab
 * opens the shortcut dialog, and the value picked there is sent to the device and kept by it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutSettingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DashcamStandIn standIn;
    /**
     * Filled by the UNTool callback and emptied by waitFor; a reply nobody waits for stays here
     * until the test ends.
     */
    private final List<IOCtrlReturnMsg> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIn = new DashcamStandIn(tmp.newFolder("media"));
        standIn.start(0);
        CCGlobal.initDirs(RuntimeEnvironment.getApplication());
        UNTool.getInstance().setCallbackListener(new UNTool.UNToolCallbackListener() {
            @Override
            public void handleUNToolCallback(IOCtrlReturnMsg msg) {
                received.add(msg);
                // Type 12289 carries the session id that later requests use, and the config
                // request goes out right away. Type 41013 is the config reply, applied to
                // CCGlobal.device.
                if (msg.getIOCTRLType() == 12289) {
                    CCGlobal.deviceSid = msg.getSid();
                    CCGlobal.getAllConfig();
                } else if (msg.getIOCTRLType() == 41013) {
                    CCGlobal.respGetAllConfig_cdr(msg);
                }
            }
        });
        UNTool.getInstance().sendConnectDevice(standIn.address(), "12345");
        waitFor(41013);
    }

    @After
    public void tearDown() {
        UNTool.getInstance().stopUNServiceResp(null);
        standIn.stop();
    }

    /**
     * Each round idles the main looper, then takes the first reply of the given type. There are at
     * most 250 rounds with 20 ms sleeps, about 5 s of real time, before it fails naming the type.
     * Returning straight after the remove keeps the for-each iterator from touching the changed
     * list.
     */
    private IOCtrlReturnMsg waitFor(int type) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (IOCtrlReturnMsg msg : received) {
                if (msg.getIOCTRLType() == type) {
                    received.remove(msg);
                    return msg;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply " + type);
    }

    private static RecorderVrLandOptView openOptView(Activity activity) {
        RecorderVrLandOptView optView = (RecorderVrLandOptView) LayoutInflater.from(activity)
                .inflate(R.layout.view_vr_land_opt, null);
        optView.setTabs(Arrays.asList(activity.getResources().getStringArray(R.array.array_setting_shortcut)), 2);
        return optView;
    }

    @Test
    public void pickedResolutionIsSentAndKept() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecorderVrLandOptView optView = openOptView(activity);
        optView.setViewsClickListener(null);
        // Thumb 1 is handled as the video tab; the camera's config is expected to start record
        // quality at 0.
        optView.onThumbUpdated(1, "");
        assertEquals(0, CCGlobal.device.getRecord_quality());

        optView.findViewById(R.id.vr_land_setting_layout).performClick();
        ShortcutSettingDialog dialog = (ShortcutSettingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Stopping the picker on value 2 is expected to store quality 2 locally, close the dialog
        // and send the setting to the camera.
        dialog.onScrollStopped((NumberPickerView) dialog.findViewById(R.id.picker), 2);

        assertEquals(2, CCGlobal.device.getRecord_quality());
        assertFalse(dialog.isShowing());
        // Waits for the camera's answer to the set command, then asks for the whole config again
        // and resets the local value to 0. The last check can therefore only pass if the camera's
        // reply brings 2 back.
        waitFor(40962);
        CCGlobal.getAllConfig();
        CCGlobal.device.setRecord_quality(0);
        waitFor(41013);
        assertEquals(2, CCGlobal.device.getRecord_quality());
    }

    @Test
    public void photoTabLabelsItsRowPhotoQuality() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecorderVrLandOptView optView = openOptView(activity);
        // Thumb 3 is the photo tab; its setting row is expected to carry the photo quality label.
        optView.onThumbUpdated(3, "");
        assertEquals(activity.getString(R.string.setting_photo_quality),
                ((TextView) optView.findViewById(R.id.vr_land_setting_tag)).getText().toString());
    }
}
