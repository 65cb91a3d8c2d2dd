/*
 * Main tab screen that builds five fragments in a fixed order, choosing the second tab from the
 * product line and the saved service map index. Device messages go to the base class first, then
 * to the recorder and media fragments, and one message type whose decoded value is 1 opens the
 * acceleration recorder screen. No fragment can be exited while RecorderConfig.enabled is true,
 * and after a pending reconnect each resume calls CCGlobal.getAllConfig.
 */
package com.torneren.V3;

import android.support.v4.app.Fragment;

import com.torneren.V3.media.MediaMainFragment;
import com.torneren.V3.more.MoreMainFragment;
import com.torneren.V3.more.accelerate.AccelerateRecorderActivity;
import com.torneren.V3.motor.MotorControlFragment;
import com.torneren.V3.motor.RouteMapFragment;
import com.torneren.V3.recorder.RecorderConfig;
import com.torneren.V3.recorder.RecorderMainFragment;
import com.torneren.V3.route.RouteFragment;
import com.torneren.V3.social.SocialMainFragment;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

import java.util.ArrayList;
import java.util.List;

/**
 * V3 tab调度
 *
 */
public class V3MainActivity extends AbsMainActivity {
    private RecorderMainFragment recorderFragment;

    private MediaMainFragment mediaFragment;

    @Override
    protected void onResume() {
        super.onResume();

        // The recorder fragment must already exist, meaning createFragments has run, before config
        // is fetched again after a pending reconnect.
        if (recorderFragment != null) {
            if (isReconnectPending()) {
                CCGlobal.getAllConfig();
            }
        }
    }

    @Override
    protected List<Fragment> createFragments() {
        // Tab order is fixed: 0 social, 1 map or route, 2 recorder, 3 media, 4 more.
        // getHomeTabIndex (2) and getMediaTabIndex (3) depend on this order.
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(SocialMainFragment.newInstance());

        // Index 0 picks the control or route page, and any other value picks a map page. isMotorLine
        // selects the motor variants over the route ones.
        int index = RecorderPreferences.getServiceMapIndex(this);
        if (ProductConfig.isMotorLine()) {
            if (index == 0) {
                fragments.add(MotorControlFragment.newInstance());
            } else {
                fragments.add(RouteMapFragment.newInstance());
            }
        } else {
            if (index == 0) {
                fragments.add(RouteFragment.newInstance());
            } else {
                fragments.add(com.torneren.V3.route.RouteMapFragment.newInstance());
            }
        }

        // Recorder and media fragments are kept in fields so broadcastMessage and
        // switchToDefaultTab can reach them directly.
        fragments.add(recorderFragment = RecorderMainFragment.newInstance());

        fragments.add(mediaFragment = MediaMainFragment.newInstance());

        fragments.add(MoreMainFragment.newInstance());

        return fragments;
    }

    @Override
    protected void broadcastMessage(IOCtrlReturnMsg msg) {
        super.broadcastMessage(msg);

        if (recorderFragment != null) {
            recorderFragment.onIOCtrlMessage(msg);
        }

        if (mediaFragment != null) {
            mediaFragment.onIOCtrlMessage(msg);
        }

        if (msg.getIOCTRLType() == 41082) {
            // The response is decoded from the message payload; only a value of 1 triggers
            // navigation, and any other value is ignored.
            UNIOCtrlDefs.AW_cdr_cmd_resp resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
            if (resp.value == 1) {
                startActivityClearTop(AccelerateRecorderActivity.class);
            }
        }
    }

    @Override
    public void switchToDefaultTab() {
        super.switchToDefaultTab();

        if (mediaFragment != null) {
            // After the base class switches tabs, the media fragment is told to show its device
            // tab.
            mediaFragment.showDeviceTab();
        }
    }

    @Override
    protected boolean canExitFragment(int position) {
        // Position is ignored: exit is blocked for every tab while RecorderConfig.enabled is true.
        return !RecorderConfig.enabled;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_v3_main;
    }

    @Override
    protected int getHomeTabIndex() {
        return 2;
    }

    @Override
    protected int getMediaTabIndex() {
        return 3;
    }
}
