/*
 * Connects UNTool to a DashcamStandIn server and checks what the IOCtrl replies leave in CCGlobal.
 * setUp registers one listener that records every reply. On a 12289 reply it requests the whole
 * config, and it parses the 41013 reply into CCGlobal.device. waitFor polls the recorded replies
 * while idling the main looper, and connect chains the login and config replies that the other
 * tests build on.
 */
package com.meltelin.un.tool.util;

import android.app.Application;
import android.os.Looper;

import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.torneren.V3.more.setting.options.OptionTables;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.dashcam.DashcamStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IOCtrl link against the dashcam stand-in, joined as RecorderConnectFragment joins it:
 * login (12289) asks for the whole config, and the config reply (41013) becomes CCGlobal.device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UNToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DashcamStandIn standIn;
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
                // The login reply triggers the config request, so one sendConnectDevice call
                // yields both replies that connect waits for.
                if (msg.getIOCTRLType() == 12289) {
                    CCGlobal.getAllConfig();
                } else if (msg.getIOCTRLType() == 41013) {
                    CCGlobal.respGetAllConfig_cdr(msg);
                    CCGlobal.isOffLineMode = false;
                }
            }
        });
    }

    @After
    public void tearDown() {
        // UNTool is a singleton, so its service is stopped before the server goes down and the
        // next test starts a fresh link.
        UNTool.getInstance().stopUNServiceResp(null);
        standIn.stop();
    }

    private IOCtrlReturnMsg waitFor(int type) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (IOCtrlReturnMsg msg : received) {
                if (msg.getIOCTRLType() == type) {
                    // The matched reply is removed so a later wait for the same type needs a new
                    // reply; removing inside the loop works only because the method returns at
                    // once.
                    received.remove(msg);
                    return msg;
                }
            }
            Thread.sleep(20);
        }
        // After 250 rounds of 20 ms, about 5 s, the test fails and reports how many other replies
        // arrived.
        throw new AssertionError("no reply " + type + ", got " + received.size() + " others");
    }

    private void connect() throws InterruptedException {
        UNTool.getInstance().sendConnectDevice(standIn.address(), "12345");
        IOCtrlReturnMsg login = waitFor(12289);
        waitFor(41013);
        // The session id from the login reply must be the one CCGlobal keeps.
        assertEquals(login.getSid(), CCGlobal.deviceSid);
    }

    @Test
    public void connectBringsTheAllConfigIntoDevice() throws Exception {
        connect();
        assertNotNull(CCGlobal.device);
        assertEquals("SN-STANDIN-0001", CCGlobal.getDeviceSNCode());
        assertEquals("DASHCAM-STANDIN", CCGlobal.device.getWifi_ap_ssid());
        assertTrue(CCGlobal.isSupportConfigV6());
        assertTrue(CCGlobal.isDeviceConnect());
        // the options the settings pages list follow the device's config
        assertEquals(3, OptionTables.getQualityNames().length);
        assertEquals(1, CCGlobal.getLanguageValue());
        CCGlobal.setLanguageValue(0);
        assertEquals(0, CCGlobal.device.getLanguage());
    }

    @Test
    public void settingIsAnsweredAndReadBack() throws Exception {
        connect();
        assertEquals(0, CCGlobal.device.getRecord_sound());
        // getOppValue turns the current 0 into 1 for the 40973 request; a 40974 reply with value 0
        // is expected, and reading the whole config again must show 1.
        CCGlobal.sendIOCtrlMsgToDevs(40973, CCGlobal.getOppValue(CCGlobal.device.getRecord_sound()));
        assertEquals(0, new UNIOCtrlDefs.AW_cdr_cmd_resp(waitFor(40974).getData()).value);
        CCGlobal.getAllConfig();
        waitFor(41013);
        assertEquals(1, CCGlobal.device.getRecord_sound());
    }

    @Test
    public void unreachableDeviceReportsConnectFailure() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int freePort = socket.getLocalPort();
        socket.close();
        UNTool.getInstance().sendConnectDevice("127.0.0.1:" + (freePort - 1), "12345");
        waitFor(12290);
    }

    @Test
    public void droppedLinkReportsDisconnect() throws Exception {
        connect();
        // Stopping the server under a live link must bring an 8196 reply.
        standIn.stop();
        waitFor(8196);
    }
}
