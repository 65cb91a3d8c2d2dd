package com.selsaren.renderer;

import android.app.Activity;

import com.google.vrtoolkit.cardboard.CardboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The VR page's switches on the preview renderer (its video helper hands them on): the view mode
 * cycles through three modes, gyro and touch take turns, and stereo/mono turns the camera's VR
 * drawing off and on. The renderer's native library is not loaded here (its methods do nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.selsaren.renderer", shadows = VRModeSwitchTest.NoNativeLibrary.class)
public class VRModeSwitchTest {

    @Implements(value = VRRenderer.class, isInAndroidSdk = false)
    public static class NoNativeLibrary {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    @Test
    public void switchesCycleAndToggle() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MPreviewRenderer renderer = new MPreviewRenderer(activity);
        renderer.setSurfaceView(new CardboardView(activity));

        assertEquals(1, renderer.changeVRMode());
        assertEquals(2, renderer.changeVRMode());
        assertEquals(0, renderer.changeVRMode());

        assertTrue(renderer.gyroTouchSwitch());
        assertFalse(renderer.gyroTouchSwitch());

        assertTrue(renderer.stereoMonoSwitch());
        assertFalse(renderer.getCurrentCamera().getVREnabled());
        assertFalse(renderer.stereoMonoSwitch());
        assertTrue(renderer.getCurrentCamera().getVREnabled());
    }
}
