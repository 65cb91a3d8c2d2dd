/*
 * Runs the OBD check against ApiStandIn and a DashcamStandIn whose data folder holds
 * obd_check.json. setUp saves the API host and a server config holding the texts' version and a
 * fault-code page template. It writes the result file, starts the dashcam, and clears
 * OBDCheckManager's static instance by reflection so each test gets a new manager. The first test
 * connects an OBD-capable device and steps the main looper by CHECK_PERIOD to trigger the periodic
 * check. It then follows the result through the subsystem list, item detail and fault-code page,
 * and checks that clearCache drops the texts until checkNow fetches them again. The second test
 * opens OBDErrorCodeActivity for a known and an unknown code.
 */
package com.torneren.V3.obd;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.util.CCGlobal;
import com.torneren.V3.R;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.model.OBDCheckResult;
import com.torneren.V3.model.X1Device;
import com.torneren.V3.provider.dao.OBDInfoAbstractDao;
import com.torneren.V3.widget.TornerenSettingItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.api.ApiStandIn;
import standin.dashcam.DashcamStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The OBD check against the stand-ins: the dashcam's result file has one faulty item (electrical)
 * and one fault code; the server has the subsystem texts and that code's explanation.
 */
@RunWith(RobolectricTestRunner.class)
public class OBDCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ApiStandIn api;
    private DashcamStandIn cam;
    private OBDCheckManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = ApiStandIn.start();
        JSONObject hosts = new JSONObject();
        hosts.put(HostConfig.KEY_API_HOST, api.getBaseUrl());
        HostConfig.saveHosts(app, hosts);
        // what the server's config gives: the texts' version and the fault codes' web page
        JSONObject config = new JSONObject();
        config.put("obd_version", "2");
        // The {code} placeholder is later expected to be replaced, giving
        // breakdown_page?code=P0301.
        config.put("break_code_url", api.getBaseUrl() + "/sys/breakdown_page?code={code}");
        HostConfig.saveConfig(app, config);

        File folder = tmp.newFolder("cam");
        new File(folder, "data").mkdirs();
        // Coolant 90 lies in 80-105 with error 0 in subSystem 0, and Battery 10.2 lies outside
        // 11-15 with error 1 in subSystem 3. So result row 0 reads normal and row 3 shows one
        // fault.
        Files.write(new File(folder, "data/obd_check.json").toPath(), ("{\"error_code\":\"P0301\",\"results\":["
                + "{\"code\":\"0105\",\"mean\":\"Coolant\",\"value\":\"90\",\"subSystem\":0,\"range\":\"80-105\",\"error\":0,\"support\":1},"
                + "{\"code\":\"0142\",\"mean\":\"Battery\",\"value\":\"10.2\",\"subSystem\":3,\"range\":\"11-15\",\"error\":1,\"support\":1}]}")
                .getBytes("UTF-8"));
        cam = new DashcamStandIn(folder);
        cam.start(0);

        // Without this reset, getInstance would return the manager of an earlier test, together
        // with its last check time.
        Field instance = OBDCheckManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = OBDCheckManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // The check task stops before the device is cleared and the servers stop.
        manager.stopCheckTask();
        // CCGlobal.device is static, so it is reset to keep the next test from starting with this
        // test's device.
        CCGlobal.device = null;
        cam.stop();
        api.stop();
    }

    /**
     * Sets the dashcam's address, OBD support and OBD presence, and leaves offline mode. The test
     * shows that no check runs before this is called.
     */
    private void connectObdDevice() {
        X1Device device = new X1Device();
        device.setIp(cam.address());
        device.setSupport_obd(1);
        device.setHave_obd(1);
        CCGlobal.device = device;
        CCGlobal.isOffLineMode = false;
    }

    /**
     * Idles the main looper and checks the condition, sleeping 10 ms between rounds, for up to 500
     * rounds (about 5 s), then throws an AssertionError.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void checkRunsWhenDueAndShowsTheFaultySubsystem() throws Exception {
        manager.startCheckTask();
        ShadowLooper.idleMainLooper();
        assertEquals(0, manager.getLastCheckTime());   // no device yet

        connectObdDevice();
        // Moving the looper's clock on by one CHECK_PERIOD fires the scheduled check, now that a
        // device is set.
        ShadowLooper.idleMainLooper(OBDCheckManager.CHECK_PERIOD, TimeUnit.MILLISECONDS);
        // Waits for both a recorded check time and the end of the check, so the texts have been
        // stored before they are read.
        await(() -> manager.getLastCheckTime() > 0 && !manager.isChecking());
        long first = manager.getLastCheckTime();
        assertEquals("P0301", manager.getErrorCode());
        // The Battery item's subSystem is 3, and its text is read back under the id sys3.
        assertEquals("Battery and charging", new OBDInfoAbstractDao(app).getContentById("sys3"));

        // Not due again within the interval.
        ShadowLooper.idleMainLooper(OBDCheckManager.CHECK_PERIOD, TimeUnit.MILLISECONDS);
        assertEquals(first, manager.getLastCheckTime());

        OBDCheckResultActivity result = Robolectric.buildActivity(OBDCheckResultActivity.class).setup().get();
        ListView list = (ListView) result.findViewById(R.id.obd_system_list);
        // Row 0 is the Coolant subsystem, with no fault.
        assertEquals(app.getString(R.string.obd_check_reuslt_normal), rowResult(list, 0));
        assertEquals(app.getString(R.string.obd_check_fault_count, 1), rowResult(list, 3));
        assertEquals(app.getString(R.string.obd_check_fault_count, 1), rowResult(list, 4));   // fault codes
        // Row 3, the subsystem with the battery fault, opens OBDSubSysListActivity. The started
        // intent is captured and used to build that activity.
        shadowOf(list).performItemClick(3);
        Intent open = shadowOf(result).getNextStartedActivity();
        OBDSubSysListActivity system = Robolectric.buildActivity(OBDSubSysListActivity.class, open).setup().get();
        ListView items = (ListView) system.findViewById(R.id.system_contain_list);
        // Only the Battery item belongs to subsystem 3.
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("Battery", ((OBDCheckResult) items.getAdapter().getItem(0)).getMean());
        assertEquals("Battery and charging", ((TextView) system.findViewById(R.id.system_abs_tv)).getText().toString());
        shadowOf(items).performItemClick(0);
        OBDItemDetailActivity item = Robolectric.buildActivity(OBDItemDetailActivity.class,
                shadowOf(system).getNextStartedActivity()).setup().get();
        // The item detail shows Battery's range and the error result, because the item has error
        // 1.
        assertEquals("11-15", ((TornerenSettingItemView) item.findViewById(R.id.normal_range)).getSettingItemValue());
        assertEquals(app.getString(R.string.obd_check_reuslt_error),
                ((TornerenSettingItemView) item.findViewById(R.id.check_result)).getSettingItemValue());

        // A fault code row opens the code's web page.
        system = Robolectric.buildActivity(OBDSubSysListActivity.class, new Intent(app, OBDSubSysListActivity.class)
                .putExtra(OBDSubSysListActivity.EXTRA_SYSTEM_INFO, OBDCheckManager.getSubSystems(app).get(4))).setup().get();
        shadowOf((ListView) system.findViewById(R.id.system_contain_list)).performItemClick(0);
        // The P0301 from the result file replaces {code} in the configured template.
        assertEquals(api.getBaseUrl() + "/sys/breakdown_page?code=P0301",
                shadowOf(system).getNextStartedActivity().getStringExtra("TornerenWebActivity.web.url"));

        // A language change drops the texts; the next check fetches them again.
        manager.clearCache();
        // After the cache is cleared, the lookup returns an empty string rather than null.
        assertEquals("", new OBDInfoAbstractDao(app).getContentById("sys3"));
        manager.checkNow();
        await(() -> !manager.isChecking());
        assertEquals("Battery and charging", new OBDInfoAbstractDao(app).getContentById("sys3"));
    }

    private static String rowResult(ListView list, int position) {
        // Builds the row with a null convertView, so each call inflates a new row for that
        // position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.obd_system_result)).getText().toString();
    }

    @Test
    public void faultCodeIsExplainedAndAnUnknownOneShowsEmpty() throws Exception {
        final OBDErrorCodeActivity known = open("P0301");
        // A code the server explains shows content_layout, with the definition text containing the
        // expected phrase.
        await(() -> known.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) known.findViewById(R.id.error_define_tv)).getText().toString().contains("Cylinder 1 misfire"));

        final OBDErrorCodeActivity unknown = open("P9999");
        // An unknown code ends in the loading layout's empty state, with the content kept hidden.
        await(() -> ((com.torneren.V3.widget.TornerenLoadingLayout) unknown.findViewById(R.id.loading_layout)).isEmptyShown());
        assertEquals(View.GONE, unknown.findViewById(R.id.content_layout).getVisibility());
    }

    private OBDErrorCodeActivity open(String code) {
        Intent intent = new Intent(app, OBDErrorCodeActivity.class);
        intent.putExtra(OBDErrorCodeActivity.EXTRA_ERROR_CODE, new OBDCheckResult("error", code, ""));
        return Robolectric.buildActivity(OBDErrorCodeActivity.class, intent).setup().get();
    }
}
