/*
 * Switches the app's product profile to SDV by rewriting the manifest's app_code meta-data and
 * clearing the two cached profile fields. It then follows the launcher into SDVMainActivity and
 * checks its bottom tabs, back-handling answers and default tab. setUp points two API hosts at an
 * ApiStandIn and selects SDV before any activity is built; tearDown runs the same selection with
 * the default profile code.
 */
package com.torneren.V3.recorder2;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.ProductProfile;
import com.torneren.V3.R;
import com.torneren.V3.V3InitActivity;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.media.MediaMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDV product as the app selects it (manifest app_code 3): the launcher opens the SDV main
 * screen, whose tabs are social, recorder, media, more; the recorder is home, media the settings
 * tab; back in the recorder's landscape view turns it to portrait instead of counting to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class SdvTabsTest {
    /**
     * Answers the API and video hosts saved in setUp; stopped in tearDown.
     */
    private ApiStandIn api;

    @Before
    public void setUp() throws Exception {
        api = ApiStandIn.start();
        JSONObject hosts = new JSONObject();
        hosts.put(HostConfig.KEY_API_HOST, api.getBaseUrl());
        hosts.put(HostConfig.KEY_V_HOST, api.getBaseUrl());
        // Only the API and video hosts are saved, both pointing at the ApiStandIn.
        HostConfig.saveConfig(RuntimeEnvironment.getApplication(), hosts);
        selectProfile(ProductConfig.TYPE_SDV);
    }

    @After
    public void tearDown() throws Exception {
        selectProfile(ProductConfig.TYPE_TORNEREN);
        api.stop();
    }

    /**
     * Nulling both static fields before initProfile makes it build the profile again from the code
     * just written to the meta-data.
     */
    private static void selectProfile(int code) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putInt("app_code", code);
        for (Field field : new Field[]{ProductProfile.class.getDeclaredField("instance"),
                ProductConfig.class.getDeclaredField("profile")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        ProductConfig.initProfile(app);
    }

    /**
     * True when any attached fragment of the given type is visible; hidden fragments of that type
     * don't count.
     */
    private static boolean shown(SDVMainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launcherOpensTheSdvTabs() {
        V3InitActivity launcher = Robolectric.buildActivity(V3InitActivity.class).setup().get();
        // Advances the main looper 3.1 s so work the launcher posted with a delay has run before
        // its started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SDVMainActivity.class.getName(), next.getComponent().getClassName());
        // The SDV screen is built from the launcher's own intent, so it gets any extras the
        // launcher put there.
        SDVMainActivity main = Robolectric.buildActivity(SDVMainActivity.class, next).setup().get();

        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.bottom_tab_container);
        // Four tabs; index 1 is the recorder, which the test expects to be the current, home tab.
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, RecorderMainFragment.class));
        assertTrue(main.isCurrentTab());

        // With landscape requested, canExitFragment is expected to answer true for index 1 and
        // false for index 0; once portrait is back, index 1 answers false as well.
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertTrue(main.canExitFragment(1));
        assertFalse(main.canExitFragment(0));
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertFalse(main.canExitFragment(1));

        // switchToDefaultTab is expected to show the media tab, after which the recorder no longer
        // counts as current.
        main.switchToDefaultTab();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, MediaMainFragment.class));
        assertFalse(main.isCurrentTab());
    }
}
