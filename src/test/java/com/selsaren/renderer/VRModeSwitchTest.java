package com.selsaren.renderer;

import android.app.Activity;

import com.google.vrtoolkit.cardboard.CardboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The VR page's switches on the preview renderer (its video helper hands them on): gyro and touch
 * take turns, and stereo/mono turns the camera's VR drawing off and on (the view mode: the 360
 * page's test in SdvConnectTest). The host plays the renderer's native library.
 */
@RunWith(RobolectricTestRunner.class)
public class VRModeSwitchTest {

    @Test
    public void switchesToggle() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MPreviewRenderer renderer = new MPreviewRenderer(activity);
        renderer.setSurfaceView(new CardboardView(activity));

        assertTrue(renderer.gyroTouchSwitch());
        assertFalse(renderer.gyroTouchSwitch());

        assertTrue(renderer.stereoMonoSwitch());
        assertFalse(renderer.getCurrentCamera().getVREnabled());
        assertFalse(renderer.stereoMonoSwitch());
        assertTrue(renderer.getCurrentCamera().getVREnabled());
    }
}
