/*
 * Drives the firmware update path under Robolectric. setUp stores the ApiStandIn base URL as
 * HostConfig's KEY_V_HOST entry and puts CCGlobal's folders under a temporary folder.
 * checkFirmware records a known dashcam version and runs UpdateChecker until its listener hands
 * back an entity, and both tests open UpdateInfoActivity with that entity. The first test
 * downloads the package, connects a DashcamStandIn through UNTool and waits for the package to
 * appear in the dashcam's media folder. The second points the download at a missing file. Results
 * arrive after the triggering call returns, so every wait goes through idleUntil.
 */
package com.torneren.V3.more;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.util.CCGlobal;
import com.torneren.V3.R;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.more.update.FirmwareVersionHelper;
import com.torneren.V3.more.update.UpdateChecker;
import com.torneren.V3.more.update.UpdateInfoActivity;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;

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

import java.io.File;

import standin.api.ApiStandIn;
import standin.dashcam.DashcamStandIn;

import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.UNTool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update check, package download and its failure, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    /**
     * JUnit creates this folder before each test and deletes it after, so one test's downloads and
     * media are gone in the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiStandIn api;
    /**
     * Only the UpdateListener in checkFirmware sets this. JUnit builds a new instance per test, so
     * each test starts with null and the wait in checkFirmware can't pass on an earlier value.
     */
    private FacturerVersionEntity result;

    @Before
    public void setUp() throws Exception {
        api = ApiStandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        CCGlobal.initDirs(tmp.newFolder("app"));
        JSONObject config = new JSONObject();
        config.put(HostConfig.KEY_V_HOST, api.getBaseUrl());
        HostConfig.saveConfig(context, config);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so one test's server never answers the next test.
        api.stop();
    }

    /**
     * Polls up to 250 rounds. Each round moves the main looper's clock on by 50 ms and sleeps 20
     * ms of real time, giving the condition about 12.5 s of looper time and 5 s of wall time. The
     * final assertTrue turns a timeout into a test failure.
     */
    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private FacturerVersionEntity checkFirmware() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirmwareVersionHelper.saveFacturerVersion(context, "standin", "X1-V1.0.0", "1704110400", 1, "", "V3.5");
        UpdateChecker checker = UpdateChecker.getInstance(context);
        // The listener is set before checkLocalUpdate runs, so a result can't be reported while no
        // listener is registered.
        checker.setUpdateListener(new UpdateChecker.UpdateListener() {
            @Override
            public void onUpdateResult(FacturerVersionEntity entity) {
                result = entity;
            }
        });
        checker.checkLocalUpdate(false);
        idleUntil(() -> result != null);
        return result;
    }

    @Test
    public void firmwareUpdateIsFoundDownloadedAndSent() throws Exception {
        FacturerVersionEntity entity = checkFirmware();
        UpdateInfoEntity info = entity.getUpdateInfo();
        assertNotNull(info);
        // The stored version is X1-V1.0.0, so this asserts that the check offered the newer
        // X1-V1.1.0.
        assertEquals("X1-V1.1.0", info.getVersion_name());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateInfoActivity.class);
        intent.putExtra(UpdateInfoActivity.UPDATE_INFO_KEY, entity);
        UpdateInfoActivity activity = Robolectric.buildActivity(UpdateInfoActivity.class, intent).setup().get();
        final TextView button = (TextView) activity.findViewById(R.id.download_package_btn);
        button.performClick();
        // The download is finished when the button's text becomes update_info_update_device.
        idleUntil(() -> activity.getString(R.string.update_info_update_device).contentEquals(button.getText()));
        File pkg = new File(CCGlobal.DOWNLOAD_DIR, "standin_X1-V1.0.0/full_img.fex");
        // Comparing against the advertised size makes a truncated download fail the test.
        assertEquals(info.getSize(), pkg.length());

        // the firmware goes to the connected dashcam, which fetches it from the phone
        File media = tmp.newFolder("media");
        DashcamStandIn dashcam = new DashcamStandIn(media);
        dashcam.start(0);
        final List<IOCtrlReturnMsg> received = new CopyOnWriteArrayList<>();
        UNTool.getInstance().setCallbackListener(new UNTool.UNToolCallbackListener() {
            @Override
            public void handleUNToolCallback(IOCtrlReturnMsg msg) {
                received.add(msg);
                // Does the main screen's part for two message types: a 12289 message leads to a
                // request for the whole config, and a 41013 reply is handed to CCGlobal and ends
                // offline mode.
                if (msg.getIOCTRLType() == 12289) {
                    CCGlobal.getAllConfig();
                } else if (msg.getIOCTRLType() == 41013) {
                    CCGlobal.respGetAllConfig_cdr(msg);
                    CCGlobal.isOffLineMode = false;
                }
            }
        });
        try {
            UNTool.getInstance().sendConnectDevice(dashcam.address(), "12345");
            idleUntil(() -> CCGlobal.isDeviceConnect());
            // the dashcam runs the X1 firmware the package is for
            CCGlobal.device.setOtaVersion("X1-V1.0.0");
            // The same button, now in its update-device state, starts the transfer, which waits on
            // the confirm dialog being accepted.
            button.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
            final File sent = new File(media, ".ota/full_img.fex");
            // Waits until the dashcam's copy is as long as the downloaded package.
            idleUntil(() -> sent.length() == pkg.length());
            final String sentText = activity.getString(R.string.update_info_ota_warning_argin);
            // Then waits for the latest dialog to show the OTA warning text. The instanceof check
            // also covers a dialog without a dialog_content view, for which findViewById returns
            // null.
            idleUntil(() -> {
                Dialog latest = ShadowDialog.getLatestDialog();
                android.view.View content = latest.findViewById(R.id.dialog_content);
                return latest.isShowing() && content instanceof TextView
                        && sentText.contentEquals(((TextView) content).getText());
            });
        } finally {
            // Placed in finally so UNTool's service and the dashcam stop even when a wait times
            // out, leaving no live connection for later tests.
            UNTool.getInstance().stopUNServiceResp(null);
            dashcam.stop();
        }
    }

    @Test
    public void failedDownloadClosesTheProgress() throws Exception {
        FacturerVersionEntity entity = checkFirmware();
        // Swaps in a missing.fex URL on the same server before the activity is built from the
        // entity, so the download cannot produce the package.
        entity.getUpdateInfo().setDownload_url(api.getBaseUrl() + "/awclient/file/missing.fex");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateInfoActivity.class);
        intent.putExtra(UpdateInfoActivity.UPDATE_INFO_KEY, entity);
        UpdateInfoActivity activity = Robolectric.buildActivity(UpdateInfoActivity.class, intent).setup().get();
        activity.findViewById(R.id.download_package_btn).performClick();
        // A latest dialog that exists but no longer shows means the progress dialog was opened and
        // then closed.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // The failed download must leave no package file in the folder the successful test checks.
        assertFalse(new File(CCGlobal.DOWNLOAD_DIR, "standin_X1-V1.0.0/full_img.fex").exists());
    }
}
