/*
 * Exercises the 0-100 km/h feature under Robolectric. setUp points the API and UC hosts at
 * ApiStandIn, registers a new account through PassportApi and saves its token and uin before
 * calling HttpRequest.refreshToken. driveTest feeds speed messages into AccelerateRecorderActivity
 * as turn-message broadcasts and returns the id carried by the detail screen the recorder opens.
 * The main test runs a slow drive and then a quick one, and checks the preview, the records list,
 * the rank page and its cache, and the slow test's detail. The last test parses detail JSON
 * directly and draws ShowScoreRateView, without the server.
 */
package com.torneren.V3.more.accelerate;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.torneren.V3.AppFiles;
import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.http.HttpRequest;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.more.accelerate.recorder.AccelerateRecorderListActivity;
import com.torneren.V3.more.accelerate.util.AccelerateDetailParseUtil;
import com.torneren.V3.more.accelerate.util.AccelerateRankParseUtil;
import com.torneren.V3.more.accelerate.util.AccelerateRankParseUtil.AccRankListEntity;
import com.torneren.V3.provider.dao.AccRankDao;
import com.torneren.V3.more.accelerate.util.AccelerateDetailParseUtil.AccDetailEntity;
import com.torneren.V3.more.accelerate.util.AccelerateDetailParseUtil.CompareScore;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.api.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 0-100 km/h test against the API stand-in: two tests of different times are driven through
 * the recorder screen from the dashcam's speed messages, then seen in the preview and the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AccelerateTest {
    private Application app;
    private ApiStandIn api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = ApiStandIn.start();
        JSONObject hosts = new JSONObject();
        for (String key : new String[]{HostConfig.KEY_API_HOST, HostConfig.KEY_UC_HOST}) {
            hosts.put(key, api.getBaseUrl());
        }
        HostConfig.saveHosts(app, hosts);
        Map<String, String> form = new LinkedHashMap<>();
        form.put("email", "acc" + System.nanoTime() + "@example.com");
        form.put("passwd", "secret1");
        // The register result's data is JSON, and its token and uin fields become the saved
        // session.
        JSONObject session = JSON.parseObject(PassportApi.register(form).getData());
        UserPrefs.saveSession(app, session.getString("token"), session.getString("uin"));
        HttpRequest.refreshToken(app);
        // AppFiles fixes the chart image's path when it loads, maybe under an earlier test's folder.
        new File(AppFiles.KM_ACC_IMAGE_PATH).getParentFile().mkdirs();
        CCGlobal.checkDir(CCGlobal.KM_ACC_DIR);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Runs the main looper's due tasks, checks the condition, and sleeps 10 ms, for up to 1000
     * rounds (about 10 s). Unlike a clock-advancing wait, it relies on real time passing, which
     * the recorder's timing needs. A timeout throws an AssertionError.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** One test on the recorder screen: the dashcam's real-time data from standstill to 100 km/h. */
    private long driveTest(long stepMillis) throws Exception {
        // Each call builds a new recorder activity, so the two drives record separate tests.
        ActivityController<AccelerateRecorderActivity> controller =
                Robolectric.buildActivity(AccelerateRecorderActivity.class).setup();
        final AccelerateRecorderActivity recorder = controller.get();
        // Messages go out stepMillis apart, at 0, 1, 2 and 3 steps. With 150 ms the 100 km/h
        // message follows the 30 km/h one by about 300 ms; with 30 ms, by about 60 ms.
        for (int speed : new int[]{0, 30, 60, 100}) {
            Intent msg = new Intent(TornerenBaseActivity.ACTION_TURN_MSG);
            // Only the fourth comma-separated field, the speed, changes between messages; every
            // other field is fixed.
            String data = "0,0,2000," + speed + ",0,0,90,50,0,100,12345,0,0,0,0,0";
            msg.putExtra(TornerenBaseActivity.EXTRA_IOCTRL_MSG, new IOCtrlReturnMsg(0, 41116, data.getBytes("UTF-8")));
            app.sendBroadcast(msg);
            // Idling before the sleep lets the receiver handle this message now, so the gaps
            // between handled messages match the sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(stepMillis);
        }
        // The recorder starting an activity marks the end of the drive; the next lines require it
        // to be AccelerateDetailActivity.
        await(() -> shadowOf(recorder).peekNextStartedActivity() != null);
        Intent detail = shadowOf(recorder).getNextStartedActivity();
        assertEquals(AccelerateDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Falls back to 0 if the detail intent carries no id.
        return detail.getLongExtra(AccelerateDetailActivity.EXTRA_ID, 0);
    }

    @Test
    public void testsAreRecordedAndShownInPreviewListAndDetail() throws Exception {
        // The slow drive comes first, so the later, quicker one is both the last and the best
        // test.
        long slow = driveTest(150);
        long quick = driveTest(30);

        final AcceleratePreViewActivity preview = Robolectric.buildActivity(AcceleratePreViewActivity.class).setup().get();
        // Waits for the last-test text to be filled in before the best and last texts are read.
        await(() -> !((TextView) preview.findViewById(R.id.acc_last_tv)).getText().toString().isEmpty());
        String best = ((TextView) preview.findViewById(R.id.acc_best_tv)).getText().toString();
        String last = ((TextView) preview.findViewById(R.id.acc_last_tv)).getText().toString();
        assertEquals(best, last);   // the second, quicker test is both
        preview.findViewById(R.id.acc_best_layout).performClick();
        // Clicking the best row must open the detail of the quick drive.
        assertEquals(quick, shadowOf(preview).getNextStartedActivity().getLongExtra(AccelerateDetailActivity.EXTRA_ID, 0));

        // The records list: the best one as its header, a title row, both tests and the load-more row.
        final AccelerateRecorderListActivity records = Robolectric.buildActivity(AccelerateRecorderListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.recycler_view);
        // Waits until the adapter exists and holds the five rows described above.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        // The rank holds each driver's best test; the rank page caches it.
        AccRankListEntity rank = AccelerateRankParseUtil.fetchRankPage(true, 1);
        assertEquals(1, rank.getTestList().size());
        // The rank entry's int id is compared with the quick drive's id cast to int.
        assertEquals((int) quick, rank.getTestList().get(0).getId());
        assertEquals("No.1", rank.getTestList().get(0).getRankTitle());
        AccRankDao rankDao = new AccRankDao(app);
        rankDao.replaceAll(rank.getTestList());
        // Only the first four characters of the preview's best text and the cached rank score must
        // agree, so formatting beyond them does not matter.
        assertEquals(best.substring(0, 4), rankDao.queryAll().get(0).getScore().substring(0, 4));

        Intent intent = new Intent(app, AccelerateDetailActivity.class);
        intent.putExtra(AccelerateDetailActivity.EXTRA_ID, (int) slow);   // the rank list puts an int
        final AccelerateDetailActivity detail = Robolectric.buildActivity(AccelerateDetailActivity.class, intent).setup().get();
        // The detail is loaded once content_layout turns visible.
        await(() -> detail.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        String score = ((TextView) detail.findViewById(R.id.acc_score_tv)).getText().toString();
        // Strips the " s" suffix before parsing; the raw text is the assertion message, so a
        // failure shows what was displayed.
        assertTrue(score, Float.parseFloat(score.replace(" s", "")) >= 0.25f);   // two 150 ms steps
    }

    @Test
    public void detailParsingAndScoreComparison() {
        HttpResult result = new HttpResult();
        result.setCode(0);
        result.setData("{\"id\":7,\"score\":\"6.50\",\"score1\":2.1,\"compareList\":[{\"carName\":\"B\",\"score\":5.2},"
                + "{\"carName\":\"C\",\"score\":0},{\"carName\":\"D\",\"score\":8}]}");
        AccDetailEntity entity = AccelerateDetailParseUtil.parseDetail(result);
        assertEquals(7, entity.getId());
        // The string score "6.50" becomes 6.5 for "Mine". Sorting gives B at 5.2, then Mine at
        // 6.5, then D at 8, and C with score 0 is dropped, leaving three entries.
        List<CompareScore> scores = AccelerateDetailParseUtil.buildCompareList(entity, "Mine");
        // quickest first, a car without a time left out
        assertEquals("B", scores.get(0).getCarName());
        assertEquals("Mine", scores.get(1).getCarName());
        assertEquals(6.5f, scores.get(1).getScore(), 0.001f);
        assertEquals("D", scores.get(2).getCarName());
        assertEquals(3, scores.size());

        // the comparison view: drawn before any scores and after an empty list, measured again for new scores
        ShowScoreRateView view = new ShowScoreRateView(RuntimeEnvironment.getApplication());
        // Exact width 800 and an unspecified height let the view pick its own height, which layout
        // then uses.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 800, view.getMeasuredHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888));
        // First draw, with no scores set yet.
        view.draw(canvas);
        view.setScoreRate(scores);
        // New scores must trigger a new layout pass, since the view's height can change.
        assertTrue(view.isLayoutRequested());
        view.setScoreRate(new ArrayList<CompareScore>());
        view.draw(canvas);

        // Malformed data makes parseDetail return null.
        result.setData("{not json");
        assertNull(AccelerateDetailParseUtil.parseDetail(result));
        // A non-zero result code also gives null, even with valid data.
        result.setCode(1);
        result.setData("{\"id\":7}");
        assertNull(AccelerateDetailParseUtil.parseDetail(result));
    }
}
