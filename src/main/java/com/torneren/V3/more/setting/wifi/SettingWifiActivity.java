/*
 * Hosts the WiFi settings pages in one container and routes between them. onCreate builds three
 * fragments in a fixed order, so their list positions match PAGE_MODE, PAGE_AP and PAGE_POINT, and
 * hands them to a FragmentSwitcher that starts at index 0. The fragments call switchPage to move
 * between pages or to leave. Back on any page but the first returns to the mode page instead of
 * closing. Device replies that arrive through onTurnMessage go only to the fragment currently
 * shown.
 */
package com.torneren.V3.more.setting.wifi;

import android.os.Bundle;
import android.view.KeyEvent;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.BaseFragment;
import com.torneren.V3.FragmentSwitcher;
import com.torneren.V3.R;
import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;

import java.util.List;

/**
 * <p><b>Packge:</b> com.torneren.V3.more.setting.wifi </p>
 * <p><b>Project:</b> TornerenV3 </p>
 * <p><b>Description:</b> WiFi设置Activity </p>
 */
public class SettingWifiActivity extends TornerenBaseActivity {

    /**
     * 页面：退出设置页
     */
    public static final int PAGE_EXIT = -1;
    /**
     * 页面：WiFi 模式设置
     */
    public static final int PAGE_MODE = 0;
    /**
     * 页面：WiFi 热点设置
     */
    public static final int PAGE_AP = 1;
    /**
     * 页面：WiFi 点对点设置
     */
    public static final int PAGE_POINT = 2;

    /**
     * Set in onCreate. switchPage and isFirstPage both accept it being null before that.
     */
    private FragmentSwitcher fragmentPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        initFragments();
    }

    private void initFragments() {
        List<BaseFragment> fragments = ListFactory.newArrayList();

        // 添加 Fragment
        fragments.add(WifiModeFragment.newInstance());
        // List positions are the page numbers: the mode page added above is 0 (PAGE_MODE), this is
        // 1 (PAGE_AP) and the next is 2 (PAGE_POINT). Reordering these lines breaks switchPage.
        fragments.add(WifiApFragment.newInstance());
        fragments.add(WifiLanFragment.newInstance());

        fragmentPager = new FragmentSwitcher(
                getSupportFragmentManager(), fragments, R.id.fragments_container, 0);

    }

    /**
     * 切换显示页面
     *
     * @param pagePosition 页面位置
     */
    public void switchPage(int pagePosition) {
        // Any negative position, such as PAGE_EXIT, closes the activity and never reaches the
        // switcher.
        if (pagePosition < 0) {
            finish();
        } else if (fragmentPager != null) {
            fragmentPager.switchTo(pagePosition);
        }
    }

    private boolean isFirstPage() {
        return fragmentPager == null || fragmentPager.getCurrentIndex() <= 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a page with index above 0, Back goes to PAGE_MODE. On the first page, or before the
        // switcher exists, default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFirstPage()) {
            switchPage(PAGE_MODE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Because super is not called, the framework's view and fragment state is not written out, so
     * a recreated activity starts from the fragments onCreate builds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void onTurnMessage(IOCtrlReturnMsg msg) {
        LogUtil.error("type = " + Integer.toHexString(msg.getIOCTRLType()));
        // Hidden pages never receive the reply; only the visible fragment is notified.
        BaseFragment fragment = fragmentPager.getCurrentFragment();
        if (fragment != null) {
            fragment.onIOCtrlMessage(msg);
        }
    }
}
