package com.torneren.V3.recorder2;

import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.torneren.V3.media.MediaMainFragment;
import com.torneren.V3.more.MoreMainFragment;
import com.torneren.V3.social.SocialMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The SDV main screen's rules: tabs social, recorder, media, more; the recorder is home, media
 * the settings tab; back leaves the recorder's landscape view instead of counting toward exit.
 */
@RunWith(RobolectricTestRunner.class)
public class SdvTabsTest {

    @Test
    public void tabOrderHomeAndBack() {
        SDVMainActivity activity = Robolectric.buildActivity(SDVMainActivity.class).get();
        List<Fragment> tabs = activity.createFragments();
        assertEquals(4, tabs.size());
        assertTrue(tabs.get(0) instanceof SocialMainFragment);
        assertTrue(tabs.get(1) instanceof RecorderMainFragment);
        assertTrue(tabs.get(2) instanceof MediaMainFragment);
        assertTrue(tabs.get(3) instanceof MoreMainFragment);
        assertEquals(1, activity.getHomeTabIndex());
        assertEquals(2, activity.getSettingsTabIndex());

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertFalse(activity.canExitFragment(1));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertTrue(activity.canExitFragment(1));
        assertFalse(activity.canExitFragment(0));
    }
}
