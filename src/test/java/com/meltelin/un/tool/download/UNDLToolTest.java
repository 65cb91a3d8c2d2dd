/*
 * Runs UNDLTool downloads against local HTTP servers and checks the order of its callbacks,
 * recorded as words in events, along with the files left in the target folder. The tool is a
 * singleton whose callbacks arrive through the main looper. Each test therefore polls, idling that
 * looper and sleeping, until the expected outcome shows or about 5 s have passed. The cases are a
 * served file and a missing one, a file queued behind a stalled download when exitDownload is
 * called, and a response shorter than its announced length.
 */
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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import standin.dashcam.DashcamStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
        // The singleton outlives each test, so its listener is cleared to keep one test's
        // callbacks out of the next test's events.
        UNDLTool.getInstance().setCallbackListener(null);
        if (standIn != null) {
            standIn.stop();
        }
    }

    @Test
    public void downloadsADeviceFileAndReportsAMissingOne() throws Exception {
        File media = tmp.newFolder("media");
        new File(media, "packet").mkdirs();
        byte[] content = new byte[20000];
        // Bytes 0..255, repeating, make any skipped, repeated or reordered chunk fail the content
        // comparison.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(new File(media, "packet/trip1.dat").toPath(), content);
        standIn = new DashcamStandIn(media);
        standIn.start(0);
        File target = tmp.newFolder("obd");
        String host = "http://" + standIn.address();

        recordEvents();
        UNDLTool.getInstance().downloadFile(new UNDLFile("trip1.dat", host + "/packet/trip1.dat", target.getPath()));
        UNDLTool.getInstance().downloadFile(new UNDLFile("gone.dat", host + "/packet/gone.dat", target.getPath()));
        // Up to 250 rounds of 20 ms, about 5 s; each idle runs the callbacks posted to the main
        // looper.
        for (int i = 0; i < 250 && !events.toString().contains("fail gone.dat"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The exact string requires the two files to run one after the other, with no cancel or
        // all-done call anywhere.
        assertEquals("start trip1.dat ok trip1.dat start gone.dat fail gone.dat ", events.toString());
        assertArrayEquals(content, Files.readAllBytes(new File(target, "trip1.dat").toPath()));
        // A finished download must leave no file with the _DLTMP suffix behind.
        assertFalse(new File(target, "trip1.dat_DLTMP").exists());
    }

    @Test
    public void fileDroppedByExitDownloadCanBeRequestedAgain() throws Exception {
        File media = tmp.newFolder("media");
        new File(media, "packet").mkdirs();
        Files.write(new File(media, "packet/trip2.dat").toPath(), new byte[3000]);
        standIn = new DashcamStandIn(media);
        standIn.start(0);
        File target = tmp.newFolder("obd");
        UNDLFile trip2 = new UNDLFile("trip2.dat", "http://" + standIn.address() + "/packet/trip2.dat", target.getPath());
        // A device that takes the request and never answers keeps slow.dat running while trip2.dat waits.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        recordEvents();
        UNDLTool.getInstance().downloadFile(new UNDLFile("slow.dat", "http://127.0.0.1:" + silent.getLocalPort() + "/slow.dat", target.getPath()));
        UNDLTool.getInstance().downloadFile(trip2);
        for (int i = 0; i < 250 && !events.toString().contains("start slow.dat"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Called while slow.dat is running and trip2.dat is still queued; trip2.dat is then
        // requested again and must still download.
        UNDLTool.getInstance().exitDownload();
        // Closing the listening socket lets the stalled request for slow.dat end, which the loop
        // below waits for as fail slow.dat.
        silent.close();
        UNDLTool.getInstance().downloadFile(trip2);
        for (int i = 0; i < 250 && !(events.toString().contains("fail slow.dat") && events.toString().contains("ok trip2.dat")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(events.toString(), events.toString().contains("ok trip2.dat"));
        assertEquals(3000, new File(target, "trip2.dat").length());
    }

    @Test
    public void streamEndingBeforeTheAnnouncedSizeIsAFailure() throws Exception {
        // The server announces 20000 bytes, sends 5000 and drops the connection.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            // A content length of 20000 is announced, but the body closes after 5000 bytes.
            exchange.sendResponseHeaders(200, 20000);
            exchange.getResponseBody().write(new byte[5000]);
            exchange.close();
        });
        server.start();
        File target = tmp.newFolder("obd");
        recordEvents();
        UNDLTool.getInstance().downloadFile(new UNDLFile("cut.dat", "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.dat", target.getPath()));
        // Stops on either outcome, so a wrongly reported success fails the assertion below instead
        // of timing out.
        for (int i = 0; i < 250 && !events.toString().matches(".*(ok|fail) cut.dat.*"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop(0);

        assertEquals("start cut.dat fail cut.dat ", events.toString());
        // A cut stream must not leave a file under the final name.
        assertFalse(new File(target, "cut.dat").exists());
    }

    private void recordEvents() {
        // Each callback appends its word and the file name; progress is ignored, and the all-done
        // call appends only all.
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
    }
}
