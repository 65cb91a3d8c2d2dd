package com.meltelin.un.tool.download;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.dashcam.DashcamStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads from the dashcam (its files, sunxi.db, drive packets) go through UNDLTool.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UNDLToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DashcamStandIn standIn;
    private final StringBuilder events = new StringBuilder();

    @After
    public void tearDown() {
        UNDLTool.getInstance().setCallbackListener(null);
        standIn.stop();
    }

    @Test
    public void downloadsADeviceFileAndReportsAMissingOne() throws Exception {
        File media = tmp.newFolder("media");
        new File(media, "packet").mkdirs();
        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(new File(media, "packet/trip1.dat").toPath(), content);
        standIn = new DashcamStandIn(media);
        standIn.start(0);
        File target = tmp.newFolder("obd");
        String host = "http://" + standIn.address();

        UNDLTool.getInstance().setCallbackListener(new UNDLToolCallbackListener() {
            public void downloadStartRtn(String name) {
                events.append("start ").append(name).append(' ');
            }

            public void downloadSuccessRtn(String name) {
                events.append("ok ").append(name).append(' ');
            }

            public void downloadallSuccess(String name) {
                events.append("all ");
            }

            public void downloadFailRtn(String name, Exception e) {
                events.append("fail ").append(name).append(' ');
            }

            public void downloadCancelRtn(String name) {
                events.append("cancel ").append(name).append(' ');
            }

            public void downloadProgressRtn(String name, float percentage) {
            }
        });
        UNDLTool.getInstance().downloadFile(new UNDLFile("trip1.dat", host + "/packet/trip1.dat", target.getPath()));
        UNDLTool.getInstance().downloadFile(new UNDLFile("gone.dat", host + "/packet/gone.dat", target.getPath()));
        for (int i = 0; i < 250 && !events.toString().contains("fail gone.dat"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("start trip1.dat ok trip1.dat start gone.dat fail gone.dat ", events.toString());
        assertArrayEquals(content, Files.readAllBytes(new File(target, "trip1.dat").toPath()));
        assertFalse(new File(target, "trip1.dat_DLTMP").exists());
    }
}
