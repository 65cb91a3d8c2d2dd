/*
 * Robolectric tests of following, nickname editing, avatar cropping and car selection against
 * StandIn. Accounts are registered straight through PassportApi in register(). The session is
 * stored with UserPrefs.saveSession before any screen opens, so each test starts as a signed-in
 * user without the login UI. Async results are awaited with StandIn.await. follow collects its
 * callback value into a one-element array, and visibleList stores the list it finds the same way.
 */
package com.torneren.V3.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.meltelin.un.tool.util.CCGlobal;
import com.torneren.V3.R;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.model.Car;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.relation.FollowHelper;
import com.torneren.V3.user.relation.RelationApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RelationAndCarTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Connects before every test.
        StandIn.connect(app);
    }

    /** Registers a new account through the app's passport request and returns its session. */
    private static com.alibaba.fastjson.JSONObject register() {
        // Each call makes a new account, asserts code 0 and returns the data, from which the tests
        // read token and uin.
        Map<String, String> form = new HashMap<>();
        form.put("email", StandIn.newAccount());
        form.put("passwd", "secret1");
        HttpResult result = PassportApi.register(form);
        assertEquals(0, result.getCode());
        return JSON.parseObject(result.getData());
    }

    private int follow(String uin, String status) throws Exception {
        // -9 means the callback has not come yet and -8 marks a failed call; the tests expect 1
        // after following and 0 after unfollowing, so neither collides with these markers.
        final int[] relation = {-9};
        FollowHelper.getInstance().followWithListener(uin, status, new FollowHelper.FollowListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResult(boolean success, int r) {
                relation[0] = success ? r : -8;
            }
        });
        StandIn.await(() -> relation[0] != -9);
        return relation[0];
    }

    @Test
    public void followingAUserMakesOneFanAndUnfollowingRemovesIt() throws Exception {
        // The star is registered but the fan's session is saved, so the follow is made as the fan.
        String star = register().getString("uin");
        com.alibaba.fastjson.JSONObject fan = register();
        UserPrefs.saveSession(app, fan.getString("token"), fan.getString("uin"));

        assertEquals(1, follow(star, "1"));
        List<UserInfo> fans = RelationApi.getRelations(star, "fans", 0).getList();
        assertEquals(1, fans.size());
        assertEquals(fan.getString("uin"), fans.get(0).getUin());
        // Seen from the fan's session, the star's relation is 1.
        assertEquals(1, RelationApi.getUserInfo(star).getRelation());

        assertEquals(0, follow(star, "0"));
        // Unfollowing leaves the star with no fans.
        assertTrue(RelationApi.getRelations(star, "fans", 0).getList().isEmpty());
    }

    @Test
    public void editingTheNicknameSavesItOnServerAndDevice() throws Exception {
        com.alibaba.fastjson.JSONObject me = register();
        UserPrefs.saveSession(app, me.getString("token"), me.getString("uin"));
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The wait lasts until the screen's loading dialog has closed before anything is clicked.
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        user.findViewById(R.id.click_edit_nick).performClick();
        Intent edit = shadowOf(user).getNextStartedActivity();
        UserInfoEditActivity editor = Robolectric.buildActivity(UserInfoEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_input_modification)).setText("Driver 7");
        editor.findViewById(R.id.head_right_tv).performClick();
        StandIn.await(editor::isFinishing);
        // The new nickname is saved on the device and on the server.
        assertEquals("Driver 7", UserPrefs.getNickname(app));
        assertEquals("Driver 7", JSON.parseObject(PassportApi.getBaseInfo(me.getString("uin")).getData()).getString("nick"));
    }

    @Test
    public void aCameraAvatarIsCroppedInsideTheAppFolder() throws Exception {
        com.alibaba.fastjson.JSONObject me = register();
        UserPrefs.saveSession(app, me.getString("token"), me.getString("uin"));
        // External storage is marked mounted before the screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        user.findViewById(R.id.click_editUserHeadPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.operate_first).performClick();
        // The camera's result is faked as OK with no data, after which the screen starts the crop
        // activity.
        shadowOf(user).receiveResult(shadowOf(user).getNextStartedActivity(), Activity.RESULT_OK, null);
        Uri crop = shadowOf(user).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output file's parent must be CCGlobal.MAIN_DIR.
        assertEquals(new File(CCGlobal.MAIN_DIR), new File(crop.getPath()).getParentFile());
    }

    private static void pick(ListView list, int position) {
        // The adapter's view for the row is clicked, with the position also given as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static ListView visibleList(Activity activity) throws Exception {
        // An array so the lambda can hand out the list; the wait ends at the first visible
        // fragment whose id_list has rows.
        final ListView[] found = {null};
        StandIn.await(() -> {
            for (android.support.v4.app.Fragment f : ((SelectCarActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    ListView list = (ListView) f.getView().findViewById(R.id.id_list);
                    if (list.getAdapter().getCount() > 0) {
                        found[0] = list;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void addingACarGoesBrandSeriesModelAndStepsBack() throws Exception {
        com.alibaba.fastjson.JSONObject me = register();
        UserPrefs.saveSession(app, me.getString("token"), me.getString("uin"));
        Intent intent = new Intent(app, SelectCarActivity.class).putExtra(SelectCarActivity.EXTRA_TYPE, SelectCarActivity.TYPE_ADD);
        SelectCarActivity activity = Robolectric.buildActivity(SelectCarActivity.class, intent).setup().get();

        ListView brands = visibleList(activity);
        // Row 0 is the first letter's header and selects nothing.
        pick(brands, 0);
        assertTrue(brands.isShown());
        // Row 1 is the first brand and moves on to the series step, hiding the brand list.
        pick(brands, 1);
        ListView series = visibleList(activity);
        assertFalse(brands.isShown());
        pick(series, 0);
        ListView models = visibleList(activity);
        // Back from the model step returns to the series step, not out of the screen.
        activity.finish();
        StandIn.await(() -> true);
        // The series step is shown again and the activity is not finishing.
        assertTrue(series.isShown());
        assertFalse(activity.isFinishing());
        pick(series, 0);
        models = visibleList(activity);
        // Choosing a model finishes the screen with RESULT_OK.
        pick(models, 1);
        StandIn.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        Car car = UserPrefs.getFirstCar(app);
        // The car is stored in UserPrefs with a car_id.
        assertNotNull(car.getCar_id());
        Activity list = Robolectric.buildActivity(CarListActivity.class).setup().get();
        // The car list shows brand and series joined by one space.
        assertEquals(car.getBrand_name() + " " + car.getSeries_name(),
                ((TextView) list.findViewById(R.id.id_carBrandSeries)).getText().toString());
    }
}
