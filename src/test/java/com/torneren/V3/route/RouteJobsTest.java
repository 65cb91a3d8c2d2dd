/*
 * Runs the route screens and packet jobs under Robolectric with real background threads, against
 * an ApiStandIn for every host and, in one test, a DashcamStandIn. setUp clears three singletons,
 * registers a new account, saves its session and the device hardware, and asks the API for the
 * device, which makes the account its owner. Tests make trips by writing packet files with
 * packet() and sending them with uploadTrip(). Map drawing is watched by giving the fragment an
 * AMap built on a recording proxy engine. await turns the main looper and sleeps in real time
 * until a condition holds.
 */
package com.torneren.V3.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.DeviceInfoStore;
import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.http.ApiRequester;
import com.torneren.V3.model.DeviceEntity;
import com.torneren.V3.model.RouteInfoEntity;
import com.torneren.V3.obd.api.DeviceApi;
import com.torneren.V3.provider.dao.DevicePacketDao;
import com.torneren.V3.provider.dao.DevicesDao;
import com.torneren.V3.provider.dao.entity.DevicePacketEntity;
import com.torneren.V3.route.download.PacketDownloader;
import com.torneren.V3.route.packet.PacketActivity;
import com.torneren.V3.route.packet.PacketProgressListener;
import com.torneren.V3.route.upload.PacketUploader;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.login.LoginActivity;
import com.torneren.V3.util.FileHashUtils;
import com.torneren.V3.widget.calendar.DayDecoratorView;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.api.ApiStandIn;
import standin.dashcam.DashcamStandIn;

/** The route jobs against the API and dashcam stand-ins: trips drawn and listed, packets downloaded and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {
    /**
     * Sent to the API both to look up the device and to tie uploaded trips to it; it holds the
     * same four values setUp saves to DeviceInfoStore.
     */
    private static final String HARDWARE = "SN1;CPU1;MAC1;VSN1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ApiStandIn api;
    /**
     * The device as the API returned it in setUp; tests compare its serial, id and trips with what
     * the screens show.
     */
    private DeviceEntity device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The three managers keep singletons in static instance fields; nulling them makes each
        // test build fresh ones instead of reusing those left by an earlier test.
        for (Class<?> type : new Class<?>[]{DriveRouteParseManager.class, PacketUploader.class, PacketDownloader.class}) {
            setField(type, null, "instance", null);
        }
        api = ApiStandIn.start();
        JSONObject hosts = new JSONObject();
        for (String key : new String[]{HostConfig.KEY_API_HOST, HostConfig.KEY_UC_HOST, HostConfig.KEY_SHARE_HOST,
                HostConfig.KEY_UP_HOST, HostConfig.KEY_SUP_HOST, HostConfig.KEY_V_HOST, HostConfig.KEY_DEVICE_HOST}) {
            hosts.put(key, api.getBaseUrl());
        }
        HostConfig.saveHosts(app, hosts);
        Map<String, String> form = new HashMap<>();
        // nanoTime makes the address differ on each run, so each test registers a new account.
        form.put("email", "d" + System.nanoTime() + "@example.com");
        form.put("passwd", "secret1");
        JSONObject me = JSON.parseObject(PassportApi.register(form).getData());
        UserPrefs.saveSession(app, me.getString("token"), me.getString("uin"));
        // Data directories live in this test's temp folder, so packet files from one test don't
        // reach the next.
        CCGlobal.initDirs(tmp.newFolder("app"));
        DeviceInfoStore.saveDeviceInfo(app, "SN1", "MAC1", "CPU1", "VSN1", "X1-V1.0.0");
        // the signed-in user asking for the device's info becomes its owner
        device = JSON.parseObject(DeviceApi.getDeviceInfo(HARDWARE).getData(), DeviceEntity.class);
    }

    @After
    public void tearDown() throws Exception {
        api.stop();
    }

    /**
     * Writes a possibly private field by reflection; a null target is used for static fields.
     */
    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * At most 500 rounds. Each round advances the main looper 50 ms and sleeps 20 ms so background
     * threads and server calls progress in real time. The final assertTrue fails the test when the
     * condition never held, after about 10 s of sleeping.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** A drive-data packet: one sample a minute from start, one per speed. */
    private File packet(File dir, String name, long start, int... speeds) throws Exception {
        // Example: speeds 50, 50 give two lines. Their times are start/1000 and 60 seconds later,
        // their positions 31.200,121.400 and 31.210,121.410, and each has speed 50.
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < speeds.length; i++) {
            lines.append(String.format("{\"time\":%d,\"la\":%.3f,\"ln\":%.3f,\"sp\":%d}\n",
                    start / 1000 + i * 60, 31.2 + i * 0.01, 121.4 + i * 0.01, speeds[i]));
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), lines.toString().getBytes("UTF-8"));
        return file;
    }

    /** Sends a packet to the server as the uploader does, making one trip of the device. */
    private void uploadTrip(File file) {
        List<String[]> params = new ArrayList<>();
        // The file's md5 goes with the upload, and the hardware pair ties the trip to the device
        // from setUp.
        params.add(new String[]{"md5", FileHashUtils.getFileMd5(file.getAbsolutePath())});
        ApiRequester.getInstance().uploadMultipart(api.getBaseUrl() + "/report/miniFromApp", params,
                new String[]{"mini_report", file.getName(), "application/octet-stream", file.getAbsolutePath()},
                new BasicNameValuePair("hardware", HARDWARE));
    }

    /**
     * clear() zeroes every field first, so seconds and milliseconds are 0 and the same day and
     * hour always give the same timestamp in the default time zone.
     */
    private static long time(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MAY, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    /** Lets the fragment draw on a map whose engine only records the lines and markers added since the last clear. */
    private static List<Object> recordDrawing(RouteMapFragment fragment) throws Exception {
        final List<Object> drawn = new CopyOnWriteArrayList<>();
        Class<?> engine = Class.forName("com.autonavi.amap.mapcore.interfaces.IAMap");
        // Only clear and calls whose first argument is a PolylineOptions or MarkerOptions touch
        // the list; every other engine call is ignored.
        Object delegate = Proxy.newProxyInstance(engine.getClassLoader(), new Class<?>[]{engine}, (proxy, method, args) -> {
            if (method.getName().equals("clear")) {
                drawn.clear();
            } else if (args != null && (args[0] instanceof PolylineOptions || args[0] instanceof MarkerOptions)) {
                drawn.add(args[0]);
            }
            Class<?> type = method.getReturnType();
            // A proxy may not return null for a primitive return type, so a one-element array of
            // that type supplies its zero value (0 or false); void and object returns give null.
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        });
        Constructor<AMap> constructor = AMap.class.getDeclaredConstructor(engine);
        constructor.setAccessible(true);
        // Replaces the fragment's map, so this must run after the fragment exists and before it
        // draws what the test checks.
        setField(RouteMapFragment.class, fragment, "aMap", constructor.newInstance(delegate));
        return drawn;
    }

    private static List<String> lines(List<Object> drawn) {
        List<String> lines = new ArrayList<>();
        for (Object o : drawn) {
            if (o instanceof PolylineOptions) {
                // Each line becomes its colour in hex, then x, then its point count: colour
                // ff2ba6fb with 5 points gives ff2ba6fbx5. Markers are skipped.
                lines.add(Integer.toHexString(((PolylineOptions) o).getColor()) + "x" + ((PolylineOptions) o).getPoints().size());
            }
        }
        return lines;
    }

    @Test
    public void latestTripIsDrawnAsOneLineThenInSpeedBands() throws Exception {
        File dir = tmp.newFolder("trips");
        uploadTrip(packet(dir, "a.bin", time(13, 9), 50, 50));
        // Trip b is the later of the two, with five samples at speeds 10, 12, 30, 32 and 34.
        uploadTrip(packet(dir, "b.bin", time(14, 10), 10, 12, 30, 32, 34));
        // The tab opens signed out, and the user signs in after.
        String token = UserPrefs.getToken(app), uin = UserPrefs.getUin(app);
        UserPrefs.clearSession(app);
        RouteMapFragment fragment = openRouteTab();
        List<Object> drawn = recordDrawing(fragment);
        TextView deviceView = (TextView) fragment.getView().findViewById(R.id.route_device_view);
        Field deviceTask = DriveRouteParseManager.class.getDeclaredField("deviceTask");
        deviceTask.setAccessible(true);
        // The device lookup started while signed out must finish first, so the no-device text is
        // read only after it has run.
        await(() -> ((AsyncTask<?, ?, ?>) deviceTask.get(DriveRouteParseManager.getInstance())).getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(app.getString(R.string.route_no_device), deviceView.getText().toString());
        UserPrefs.saveSession(app, token, uin);
        // Restoring the session and sending the login broadcast makes the fragment load again,
        // this time finding the device.
        app.sendBroadcast(new Intent(LoginActivity.LOGIN_ACTION));

        await(() -> !drawn.isEmpty());
        assertEquals(device.getSn(), deviceView.getText().toString());
        // The latest trip, b, is drawn as one line through its 5 points, and the other two drawn
        // items are markers, giving 3.
        assertEquals(Collections.singletonList("ff2ba6fbx5"), lines(drawn));
        assertEquals(3, drawn.size());

        // The map is cleared before the speed drawing, so the count of 6 covers only the new items
        // instead of adding to the earlier 3.
        fragment.getView().findViewById(R.id.route_speed_view).performClick();
        // red 0..1 with a speed marker, then yellow 1..4 with one; start and end markers
        assertEquals(Arrays.asList("ffff2045x2", "ffffcc00x4"), lines(drawn));
        assertEquals(6, drawn.size());
    }

    @Test
    public void closingRunInANewSpeedBandIsDrawn() throws Exception {
        // Three samples: 10 and 12 in one band, then 30 alone in the next.
        uploadTrip(packet(tmp.newFolder("trips"), "c.bin", time(15, 8), 10, 12, 30));
        RouteMapFragment fragment = openRouteTab();
        List<Object> drawn = recordDrawing(fragment);
        await(() -> !drawn.isEmpty());

        fragment.getView().findViewById(R.id.route_speed_view).performClick();
        // red 0..1, then the last point alone changes band: yellow 1..2
        assertEquals(Arrays.asList("ffff2045x2", "ffffcc00x2"), lines(drawn));
    }

    /**
     * Hosts the fragment in a plain FragmentActivity whose content is a container with the
     * fragments_container id; commitNow makes the view exist on return, so getView works at once.
     */
    private static RouteMapFragment openRouteTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.fragments_container);
        host.setContentView(container);
        RouteMapFragment fragment = RouteMapFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragments_container, fragment).commitNow();
        return fragment;
    }

    @Test
    public void daysTripsAreListedAndOneIsOpened() throws Exception {
        File dir = tmp.newFolder("trips");
        uploadTrip(packet(dir, "a.bin", time(14, 9), 20, 22));
        uploadTrip(packet(dir, "b.bin", time(14, 17), 40, 42, 44));
        uploadTrip(packet(dir, "c.bin", time(20, 8), 30, 31));
        // The device row is stored locally before the list screen opens.
        new DevicesDao(app).replaceAll(Collections.singletonList(device));

        Intent intent = new Intent(app, DriveRouteListActivity.class)
                .putExtra("deviceId", device.getDevice_id()).putExtra("year", 2024).putExtra("month", Calendar.MAY).putExtra("day", 14);
        DriveRouteListActivity activity = Robolectric.buildActivity(DriveRouteListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.id_list);
        ViewGroup grid = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.id_calendar_journeyList)).getChildAt(1);
        // Waits for both day-14 trips in the list and for day 15, which has no trip, to be greyed,
        // showing the calendar marks have been applied.
        await(() -> list.getAdapter().getCount() == 2 && greyed(grid, 15));
        // only the days with trips stay black
        assertTrue(!greyed(grid, 14) && !greyed(grid, 20) && greyed(grid, 1));

        // Item 1 is expected to be trip b, samples 40, 42 and 44, so the result carries three
        // tracks and a maximum speed of 44.
        list.performItemClick(list, 1, 1);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        RouteInfoEntity trip = JSON.parseObject(shadowOf(activity).getResultIntent().getStringExtra("drive_info"), RouteInfoEntity.class);
        assertEquals(3, trip.getTracks().size());
        assertEquals(44, trip.getMax_speed());
    }

    /**
     * A day counts as greyed when its cell text carries any ForegroundColorSpan; a day missing
     * from the grid fails the test.
     */
    private static boolean greyed(ViewGroup grid, int day) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            DayDecoratorView cell = (DayDecoratorView) grid.getChildAt(i);
            if (cell.getDay().getMonth() == Calendar.MAY && cell.getDay().getDay() == day) {
                Spanned text = (Spanned) cell.getText();
                return text.getSpans(0, text.length(), ForegroundColorSpan.class).length > 0;
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void packetsAreDownloadedFromTheDashcamAndUploaded() throws Exception {
        // The dashcam server serves the packet subfolder of its media folder, and files written
        // there later are what the download page finds.
        File media = tmp.newFolder("media");
        File packets = new File(media, "packet");
        packets.mkdirs();
        DashcamStandIn dashcam = new DashcamStandIn(media);
        dashcam.start(0);
        List<IOCtrlReturnMsg> received = new CopyOnWriteArrayList<>();
        // Replies are only collected here; forward hands each one on when the test asks for it.
        UNTool.getInstance().setCallbackListener(received::add);
        try {
            // With the device cleared first, CCGlobal.device is filled only by this camera's
            // config reply.
            CCGlobal.device = null;
            UNTool.getInstance().sendConnectDevice(dashcam.address(), "12345");
            forward(received, 12289);
            CCGlobal.getAllConfig();
            CCGlobal.respGetAllConfig_cdr(forward(received, 41013));
            CCGlobal.isOffLineMode = false;
            // The device record gets the address the camera server listens on, for the download
            // page to use.
            CCGlobal.device.setIp(dashcam.address());

            Intent intent = new Intent(app, PacketActivity.class).putExtra(PacketActivity.EXTRA_LOAD_TYPE, PacketActivity.TYPE_DOWNLOAD);
            // nothing on the dashcam yet: the page is left before its empty message shows
            ActivityController<PacketActivity> empty = Robolectric.buildActivity(PacketActivity.class, intent).setup();
            // Forwarding the 41119 reply lets the page handle the camera's answer while the packet
            // folder is still empty.
            forward(received, 41119);
            empty.get().onBackPressed();
            // Backing out opens a confirmation dialog; confirming and then destroying the
            // controller ends this first page before any packet is written.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
            empty.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);

            packet(packets, "p1.bin", time(2, 8), 20, 30);
            packet(packets, "p2.bin", time(3, 8), 40, 50);
            PacketActivity activity = Robolectric.buildActivity(PacketActivity.class, intent).setup().get();
            forward(received, 41119);
            TextView progress = (TextView) activity.findViewById(R.id.packet_progress_text);
            // Progress 2/2 together with a shown complete button marks the end of both downloads.
            await(() -> "2/2".contentEquals(progress.getText()) && activity.findViewById(R.id.packet_complete_btn).isShown());
            DevicePacketDao dao = new DevicePacketDao(app);
            assertEquals(2, dao.countAll());
            for (DevicePacketEntity row : dao.queryAll()) {
                // Each stored md5 must equal the md5 of the file with the same name in the packet
                // folder; the regex keeps only the part after the last slash.
                assertEquals(row.getMd5(), FileHashUtils.getFileMd5(new File(packets, row.getPath().replaceAll(".*/", "")).getAbsolutePath()));
            }

            // the phone leaves the dashcam's Wi-Fi; "upload now" opens the upload page, which sends both
            UNTool.getInstance().stopUNServiceResp(null);
            // With the service stopped and offline mode on, the complete button leads to the
            // upload, which is expected to leave the packet table empty.
            CCGlobal.isOffLineMode = true;
            activity.findViewById(R.id.packet_complete_btn).performClick();
            await(() -> activity.getString(R.string.packet_up_load_complete)
                    .contentEquals(((TextView) activity.findViewById(R.id.packet_tips)).getText()));
            assertEquals(0, dao.countAll());
        } finally {
            // Runs even when an assertion fails, so the device session and the dashcam server
            // don't outlive the test.
            UNTool.getInstance().stopUNServiceResp(null);
            dashcam.stop();
        }
    }

    /** Waits for a device reply and hands it on as the main activity does. */
    private static IOCtrlReturnMsg forward(List<IOCtrlReturnMsg> received, int type) throws Exception {
        // At most 250 rounds of 20 ms, about 5 s. The matching reply is removed and broadcast as
        // ACTION_TURN_MSG, and the looper is idled again so receivers handle it before it is
        // returned. The CopyOnWriteArrayList iterator works on a snapshot, so the removal leaves
        // the running loop untouched.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (IOCtrlReturnMsg msg : received) {
                if (msg.getIOCTRLType() == type) {
                    received.remove(msg);
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TornerenBaseActivity.ACTION_TURN_MSG)
                            .putExtra(TornerenBaseActivity.EXTRA_IOCTRL_MSG, msg));
                    shadowOf(Looper.getMainLooper()).idle();
                    return msg;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply " + type);
    }

    @Test
    public void uploadSkipsWhatTheServerAlreadyHas() throws Exception {
        File old = packet(new File(CCGlobal.OBD_DIR), "old.bin", time(5, 8), 20, 30);
        File fresh = packet(new File(CCGlobal.OBD_DIR), "new.bin", time(6, 8), 40, 50);
        // old.bin is uploaded first, so the server already has it before the uploader runs.
        uploadTrip(old);
        DevicePacketDao dao = new DevicePacketDao(app);
        for (File file : new File[]{old, fresh}) {
            DevicePacketEntity entity = new DevicePacketEntity();
            entity.setPath("/packet/" + file.getName());
            entity.setLocalPath(file.getAbsolutePath());
            dao.saveWithMd5(entity);
        }
        List<String> events = new CopyOnWriteArrayList<>();
        PacketUploader uploader = PacketUploader.getInstance(app);
        uploader.setListener(new PacketProgressListener() {
            public void onTotal(int total) { events.add("total " + total); }
            public void onError(String msg) { events.add(msg); }
            public void onProgress(int current) { events.add("progress " + current); }
            public void onComplete(int total) { events.add("complete " + total); }
        });
        uploader.startUpload();
        // Waits for exactly four events. The expected list shows both packets counted and stepped
        // through, old.bin included, and the table is empty afterwards.
        await(() -> events.size() == 4);
        assertEquals(Arrays.asList("total 2", "progress 1", "progress 2", "complete 2"), events);
        assertEquals(0, dao.countAll());
    }
}
