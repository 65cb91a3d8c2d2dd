/*
 * Hosts the settings screens as fragments in one container and switches between them by index
 * through a FragmentSwitcher that starts on the main page. Fragments call showPage to move between
 * pages. Back from any other page returns to the main page, and back from the main page leaves the
 * activity. Device messages received by the activity are passed to whichever fragment is currently
 * shown.
 */
package com.torneren.V3.more.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.BaseFragment;
import com.torneren.V3.FragmentSwitcher;
import com.torneren.V3.R;
import com.torneren.V3.more.setting.wifi.WifiDirectFragment;
import com.torneren.V3.more.setting.wifi.WifiPasswordFragment;
import com.torneren.V3.util.helper.ListFactory;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;

import java.util.List;

public class MoreSettingActivity extends TornerenBaseActivity {

    /**
     * Each PAGE_ value is a position in the fragment list built in initPages, so the two
     * must stay in the same order. Any index below PAGE_MAIN closes the activity.
     */
    public static final int PAGE_NONE = -1;
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_WIFI_PASSWORD = 1;
    public static final int PAGE_SAFETY = 2;
    public static final int PAGE_STORAGE = 3;
    public static final int PAGE_SHUTDOWN = 4;
    public static final int PAGE_UNITS = 5;
    public static final int PAGE_VOLTAGE = 6;
    public static final int PAGE_GSENSOR = 7;
    public static final int PAGE_WIFI_DIRECT = 8;

    private FragmentSwitcher pageSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        initPages();
    }

    private void initPages() {
        List<BaseFragment> fragments = ListFactory.newArrayList();
        fragments.add(SettingMainFragment.newInstance());
        fragments.add(WifiPasswordFragment.newInstance());
        fragments.add(SettingSafetyFragment.newInstance());
        fragments.add(StorageSettingFragment.newInstance());
        fragments.add(ShutdownSettingFragment.newInstance());
        fragments.add(UnitSettingsFragment.newInstance());
        fragments.add(VoltageSettingFragment.newInstance());
        fragments.add(GSensorSettingFragment.newInstance());
        fragments.add(WifiDirectFragment.newInstance());
        // The list order defines the page indices. PAGE_MAIN is shown first.
        pageSwitcher = new FragmentSwitcher(getSupportFragmentManager(), fragments,
                R.id.fragments_container, PAGE_MAIN);

    }

    /**
     * A negative index such as PAGE_NONE finishes the activity. Any other index is handed to the
     * switcher, and nothing happens before initPages has run.
     */
    public void showPage(int index) {
        if (index < PAGE_MAIN) {
            finish();
        } else if (pageSwitcher != null) {
            pageSwitcher.switchTo(index);
        }
    }

    /**
     * A missing switcher counts as the main page, so back then falls through to the default
     * behaviour.
     */
    private boolean isOnMainPage() {
        return pageSwitcher == null || pageSwitcher.getCurrentIndex() <= PAGE_MAIN;
    }

    @Override
    public void onBackPressed() {
        if (!isOnMainPage()) {
            showPage(PAGE_MAIN);
            return;
        }
        super.onBackPressed();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onTurnMessage(IOCtrlReturnMsg msg) {
        // pageSwitcher is set in onCreate, so messages arriving before it would fail here; only
        // the visible fragment gets each message.
        BaseFragment fragment = pageSwitcher.getCurrentFragment();
        if (fragment != null) {
            fragment.onIOCtrlMessage(msg);
        }
    }
}
