/*
 * Main screen for this device type: it hands four tab fragments to the base activity and forwards
 * device replies to two of them. The tab order (0 social, 1 recorder, 2 media, 3 more) fixes the
 * indexes returned for the home and media tabs, so reordering createFragments requires changing
 * those too.
 */
package com.torneren.V3.recorder2;

import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.torneren.V3.AbsMainActivity;
import com.torneren.V3.R;
import com.torneren.V3.media.MediaMainFragment;
import com.torneren.V3.more.MoreMainFragment;
import com.torneren.V3.social.SocialMainFragment;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;

import java.util.ArrayList;
import java.util.List;

public class SDVMainActivity extends AbsMainActivity {
    private RecorderMainFragment recorderFragment;
    private MediaMainFragment mediaFragment;

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(SocialMainFragment.newInstance());
        // Recorder and media fragments are kept in fields so broadcastMessage and
        // switchToDefaultTab can reach them.
        fragments.add(recorderFragment = RecorderMainFragment.newInstance());
        fragments.add(mediaFragment = MediaMainFragment.newInstance());
        fragments.add(MoreMainFragment.newInstance());
        return fragments;
    }

    @Override
    protected void broadcastMessage(IOCtrlReturnMsg msg) {
        super.broadcastMessage(msg);
        // Besides the base handling, only the recorder and media fragments get device replies.
        // Both stay null until createFragments has run.
        if (recorderFragment != null) {
            recorderFragment.onIOCtrlMessage(msg);
        }
        if (mediaFragment != null) {
            mediaFragment.onIOCtrlMessage(msg);
        }
    }

    @Override
    public void switchToDefaultTab() {
        super.switchToDefaultTab();
        // Also moves the media fragment to its device tab once it exists.
        if (mediaFragment != null) {
            mediaFragment.showDeviceTab();
        }
    }

    private boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    protected boolean canExitFragment(int index) {
        // True only for the recorder tab while landscape is requested; false in every other case.
        return index == 1 && isLandscape();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_v3_main_sdv;
    }

    @Override
    protected int getHomeTabIndex() {
        return 1;
    }

    @Override
    protected int getMediaTabIndex() {
        return 2;
    }
}
