/*
 * Drives the launcher and the main screen on Robolectric's paused main looper. Time advances only
 * through idle, which lets the tests bracket the launcher's delay before it starts V3MainActivity.
 * Before each test, every host key points at a freshly started ApiStandIn server, and the server
 * is stopped afterwards. mainIntent drains the launcher's started-activity queue, and openMain
 * builds the main screen from the intent it finds.
 */
package com.torneren.V3;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.more.accelerate.AccelerateRecorderActivity;
import com.torneren.V3.recorder.RecorderMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as Android runs it: the launcher, its delay, and the main screen with its five tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ApiStandIn api;

    @Before
    public void setUp() throws Exception {
        api = ApiStandIn.start();
        JSONObject hosts = new JSONObject();
        // All seven host keys get the same base URL, so every request the start makes reaches the
        // local server.
        for (String key : new String[]{HostConfig.KEY_API_HOST, HostConfig.KEY_DEVICE_HOST, HostConfig.KEY_UC_HOST,
                HostConfig.KEY_SUP_HOST, HostConfig.KEY_V_HOST, HostConfig.KEY_UP_HOST, HostConfig.KEY_SHARE_HOST}) {
            hosts.put(key, api.getBaseUrl());
        }
        HostConfig.saveConfig(RuntimeEnvironment.getApplication(), hosts);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static void idle(long millis) {
        // Advances the paused looper's clock and runs the tasks that fall due in that span, so
        // delayed posts run only when a test moves time on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The main screen's Intent, if the launcher has started it (the permission request aside). */
    private static Intent mainIntent(Activity launcher) {
        Intent next;
        // getNextStartedActivity removes each intent it returns. Intents that are not for
        // V3MainActivity, such as a permission request, are skipped and consumed, and a later call
        // cannot see them again.
        while ((next = shadowOf(launcher).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && V3MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static V3MainActivity openMain(Activity launcher) {
        Intent next = mainIntent(launcher);
        // Fails the test when the launcher has not started the main screen yet.
        assertNotNull(next);
        return Robolectric.buildActivity(V3MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensTheMainScreenWithFiveTabs() {
        ActivityController<V3InitActivity> launcher = Robolectric.buildActivity(V3InitActivity.class).setup();
        // 2.9 s shows no main screen, and 200 ms more does, so the launcher's delay ends between
        // 2.9 s and 3.1 s.
        idle(2900);
        assertNull(mainIntent(launcher.get()));
        idle(200);
        V3MainActivity main = openMain(launcher.get());
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.bottom_tab_container);
        assertEquals(5, tabs.getChildCount());
        // Signed out, the Social tab stays: no login screen opens by itself.
        idle(100);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Child 2, the third tab, is the one expected to show RecorderMainFragment.
        tabs.getChildAt(2).performClick();
        idle(100);
        boolean recorderShown = false;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The |= keeps the flag once any visible recorder fragment is found; the other
            // fragments cannot clear it.
            recorderShown |= fragment instanceof RecorderMainFragment && fragment.isVisible();
        }
        assertTrue(recorderShown);
    }

    @Test
    public void pauseDropsTheDelayAndAPendingReconnectShortensIt() {
        ActivityController<V3InitActivity> launcher = Robolectric.buildActivity(V3InitActivity.class).setup();
        // Home is pressed while the launcher shows: the page pauses and its navigation is dropped.
        launcher.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(10);
        // Paused and stopped, then 5 s of looper time, well past the usual 3 s delay, and still no
        // main screen.
        launcher.pause().stop();
        idle(5000);
        assertNull(mainIntent(launcher.get()));

        // After restart and resume, the main screen must be started within 1.1 s, under the 3 s of
        // a plain start.
        launcher.restart().resume();
        idle(1100);
        openMain(launcher.get());
    }

    @Test
    public void deviceMessagesReachTheTabsAndAnAccelerationTestOpensItsRecorder() {
        ActivityController<V3InitActivity> launcher = Robolectric.buildActivity(V3InitActivity.class).setup();
        idle(3100);
        V3MainActivity main = openMain(launcher.get());
        // The user has been on the recorder and media tabs, as a device message follows a connect there.
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.bottom_tab_container);
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(3).performClick();
        idle(100);
        // A one-element array lets the anonymous receiver store the message in a captured local.
        final IOCtrlReturnMsg[] seen = new IOCtrlReturnMsg[1];
        main.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                seen[0] = (IOCtrlReturnMsg) intent.getSerializableExtra(TornerenBaseActivity.EXTRA_IOCTRL_MSG);
            }
        }, new android.content.IntentFilter(TornerenBaseActivity.ACTION_TURN_MSG));

        // A message of type 41082 with the content built by combindContent(1). It must reach the
        // receiver unchanged and make the main screen start AccelerateRecorderActivity.
        IOCtrlReturnMsg msg = new IOCtrlReturnMsg(0, 41082, UNIOCtrlDefs.AW_cdr_cmd_resp.combindContent(1));
        main.broadcastMessage(msg);
        // The 10 ms idle lets the looper deliver the broadcast before the checks.
        idle(10);
        assertEquals(41082, seen[0].getIOCTRLType());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AccelerateRecorderActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backTwiceExits() {
        ActivityController<V3InitActivity> launcher = Robolectric.buildActivity(V3InitActivity.class).setup();
        idle(3100);
        V3MainActivity main = openMain(launcher.get());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two presses with no looper time between them: the first leaves the screen open, the
        // second finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
