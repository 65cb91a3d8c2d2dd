/*
 * Robolectric tests for three route rules: the speed colour bands on the map fragment, the
 * immediate empty result when day trips are loaded, and the rebuilding of a packet list reply from
 * its offset-tagged parts. Before each test, setUp clears the static instance of both
 * DriveRouteParseManager and PacketDownloader, so getInstance builds new ones for that test. The
 * packet test then sends parts through the static PacketBuffer and reads the entry count back
 * through the downloader's callback.
 */
package com.torneren.V3.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs.Aw_mutil_packet;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.route.download.DownloadManager;
import com.torneren.V3.route.download.PacketBuffer;
import com.torneren.V3.route.download.PacketDownloader;
import com.torneren.V3.route.packet.PacketProgressListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * getDeclaredField throws if either class renames its instance field, and that fails every
     * test here during setup.
     */
    @Before
    public void setUp() throws Exception {
        // singletons keep the context of the test that made them
        for (Class<?> type : new Class<?>[]{DriveRouteParseManager.class, PacketDownloader.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Passing a null receiver works only because instance is static; setting it to null
            // makes the next getInstance call create a new object.
            instance.set(null, null);
        }
    }

    @Test
    public void speedBandsSplitAt18And35() {
        // The fragment is created but never attached; speedColor and isSameSpeedBand are called as
        // plain methods.
        RouteMapFragment map = new RouteMapFragment();
        // The assertions test both sides of each boundary: 17 is red and 18 is yellow, 34 is still
        // yellow and 35 is green.
        assertEquals(Color.rgb(255, 32, 69), map.speedColor(17));
        assertEquals(Color.rgb(255, 204, 0), map.speedColor(18));
        assertEquals(Color.rgb(255, 204, 0), map.speedColor(34));
        assertEquals(Color.rgb(0, 176, 68), map.speedColor(35));
        // isSameSpeedBand must agree with speedColor: 18 and 34 share the yellow band, while each
        // pair that crosses a boundary does not.
        assertTrue(map.isSameSpeedBand(18, 34));
        assertFalse(map.isSameSpeedBand(17, 18));
        assertFalse(map.isSameSpeedBand(34, 35));
    }

    @Test
    public void aDeviceWithoutHostGetsNoTripsAtOnce() {
        // The listener adds the type and then the result, so index 0 holds the type and index 1
        // holds the result.
        final List<Object> results = new ArrayList<>();
        DriveRouteParseManager manager = DriveRouteParseManager.getInstance();
        manager.setResultListener(new DriveRouteParseManager.ResultListener() {
            @Override
            public void onResult(DriveRouteParseManager.RouteParseType type, HttpResult result) {
                results.add(type);
                results.add(result);
            }
        });
        // The results are read as soon as loadDayTrips returns, so the listener must be called
        // synchronously, before the call returns.
        manager.loadDayTrips(987654, "20240514");
        assertEquals(DriveRouteParseManager.RouteParseType.ROUTE_LIST, results.get(0));
        assertNull(results.get(1));
    }

    /**
     * Builds one part of a multi-part reply from the total length it declares, its offset in the
     * whole, and its text as bytes.
     */
    private static Aw_mutil_packet part(int total, int offset, String text) {
        return new Aw_mutil_packet(Aw_mutil_packet.combindContent(total, offset, text.getBytes()));
    }

    @Test
    public void packetListIsAssembledFromItsParts() throws Exception {
        // Points the app directories at a new temporary folder for each test before the downloader
        // is used.
        CCGlobal.initDirs(tmp.newFolder("app"));
        // A one-element array lets the anonymous listener write the count; -1 means onTotal was
        // never called.
        final int[] total = {-1};
        PacketDownloader.getInstance().setCallback(new PacketProgressListener() {
            public void onTotal(int count) { total[0] = count; }
            public void onError(String msg) { }
            public void onProgress(int current) { }
            public void onComplete(int count) { }
        });
        // The list has two entries, so onTotal should report 2 once the parts are put together.
        String list = "[{\"path\":\"/packet/a.bin\",\"size\":10,\"time\":1},{\"path\":\"/packet/b.bin\",\"size\":20,\"time\":2}]";
        // a reply left over from an earlier request is dropped when a new one starts at offset 0
        PacketBuffer.appendPacket(part(9, 0, "[{\"path\":"));
        // The first real part holds the first 30 characters plus a newline, and the second part
        // starts at offset 30, right after those characters; both parts declare the full list
        // length as their total.
        PacketBuffer.appendPacket(part(list.length(), 0, list.substring(0, 30) + "\n"));
        PacketBuffer.appendPacket(part(list.length(), 30, list.substring(30)));
        // parseBuffer returns true here because the offsets cover the whole declared length and
        // the text parses as a list.
        assertTrue(PacketBuffer.parseBuffer());
        assertEquals(2, total[0]);
        // Stops whatever DownloadManager is running after the list was handled, before the buffer
        // is reused.
        DownloadManager.getInstance().stopAll();

        // A new reply at offset 0 whose declared total of 5 is filled by exactly five characters;
        // it is complete by length but is not a whole list, so parseBuffer returns false.
        PacketBuffer.appendPacket(part(5, 0, "[{\"pa"));
        assertFalse(PacketBuffer.parseBuffer());
    }
}
