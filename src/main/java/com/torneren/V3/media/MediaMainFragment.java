/*
 * Builds the top-level media screen: a head bar with a download button carrying a red dot, and a
 * ViewPager with two tabs, local files and device files. The dot shows whether DownloadManager's
 * download list is non-empty. It is refreshed when the view is created, when the screen becomes
 * visible, and on list-change callbacks while visible. Some device IOCtrl replies tell the device
 * page to show empty categories. showDeviceTab can be called before the view exists; the tab index
 * is then held in pendingTab and applied when the tabs are set up.
 */
package com.torneren.V3.media;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.media.category.MediaCategoryBaseFragment;
import com.torneren.V3.media.category.MediaCategoryDeviceFragment;
import com.torneren.V3.media.category.MediaCategoryLocalFragment;
import com.torneren.V3.media.down.DownloadManager;
import com.torneren.V3.media.down.MediaDownloadActivity;
import com.torneren.V3.model.X1File;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.RedPointDrawable;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

import java.util.ArrayList;
import java.util.List;

public class MediaMainFragment extends BaseFragment implements View.OnClickListener, DownloadManager.DownloadListener {

    private static final String TAG = "MediaMainFragment";

    /**
     * Tab to select once the pager exists. showDeviceTab sets it when called before the view is
     * created.
     */
    private int pendingTab = 0;
    /**
     * Created in setupHeadView; updateBadge relies on it, so badge updates need the view to have
     * been created.
     */
    private RedPointDrawable downloadIcon;
    private ViewPager viewPager;

    private MediaCategoryDeviceFragment deviceFragment;
    private List<MediaCategoryBaseFragment> fragments;

    public static MediaMainFragment newInstance() {
        return new MediaMainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TornerenHeadView headView = ViewUtil.findView(view, R.id.head_view);
        setupHeadView(headView);

        TabLayout tabLayout = ViewUtil.findView(view, R.id.media_tab_layout);
        viewPager = ViewUtil.findView(view, R.id.media_view_pager);

        setupTabs(tabLayout);

        DownloadManager.getInstance().addListener(TAG, this);
        refreshBadge();
    }

    public void showDeviceTab() {
        // viewPager is null until onViewCreated runs setupTabs, so an early call only records the
        // wanted tab.
        if (viewPager != null) {
            // Index 1 is the page built from MediaCategoryDeviceFragment, which is held in
            // deviceFragment.
            viewPager.setCurrentItem(1);
            if (deviceFragment != null) {
                // Besides switching tabs, this also asks the device page to load its data.
                deviceFragment.loadData(false);
            }
        } else {
            pendingTab = 1;
        }
    }

    private void setupHeadView(TornerenHeadView headView) {
        downloadIcon = new RedPointDrawable(headView.getContext(), ContextCompat.getDrawable(headView.getContext(), R.mipmap.icon_download_pressed));
        // The dot offsets of -5 dp and 3 dp are converted to pixels for the screen density.
        int offsetX = ViewUtil.dpToPx(headView.getContext(), -5);
        int offsetY = ViewUtil.dpToPx(headView.getContext(), 3);
        downloadIcon.setDotOffset(offsetX, offsetY);
        headView.setRightImageDrawable(downloadIcon);
        // A main tab: nothing to go back to, so the head bar shows no back button.
        headView.setLeftImageViewVisiable(false);
        headView.setRightClickListener(this);
    }

    private void setupTabs(TabLayout tabLayout) {
        fragments = new ArrayList<MediaCategoryBaseFragment>();
        fragments.add(MediaCategoryLocalFragment.newInstance());
        // Page order fixes the tab index used by showDeviceTab. titles must have at least as many
        // entries as fragments.
        fragments.add(deviceFragment = MediaCategoryDeviceFragment.newInstance());

        final String[] titles = getResources().getStringArray(R.array.array_media_tab);
        // Returns the fragment instances held in fragments rather than creating new ones.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Fragment getItem(int position) {
                return (Fragment) fragments.get(position);
            }
        };

        viewPager.setAdapter(adapter);
        // A limit equal to the page count (2) keeps both pages alive when switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // Applies pendingTab, which is 0 (the local page) unless showDeviceTab ran first.
        viewPager.setCurrentItem(pendingTab);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes userVisible back through setUserVisibleHint so that a visible screen refreshes
        // its badge on resume.
        setUserVisibleHint(userVisible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the fragment is attached; isAdded skips the refresh in
        // that case.
        if (isAdded() && isVisibleToUser) {
            refreshBadge();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the same TAG key as the registration in onViewCreated.
        DownloadManager.getInstance().removeListener(TAG);
    }

    private void refreshBadge() {
        List<X1File> downloadList = DownloadManager.getInstance().getDownloadList();
        updateBadge(downloadList);
    }

    private void updateBadge(List<X1File> list) {
        // A null list counts as empty, which hides the dot.
        int count = list == null ? 0 : list.size();
        boolean hasMessage = count > 0;
        downloadIcon.setShowDot(hasMessage);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.head_right_button) {
            startActivityWithFlags(MediaDownloadActivity.class);
        }
    }

    @Override
    public void onDownloadListChanged(List<X1File> downloadList) {
        // Changes that arrive while the screen is hidden are dropped; setUserVisibleHint refreshes
        // the dot when the screen becomes visible again.
        if (userVisible) {
            updateBadge(downloadList);
        }
    }

    @Override
    public void onDownloadProgress(String name, float percent, float speed) {
    }

    @Override
    public void onStorageInsufficient() {
    }

    @Override
    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {
        switch (msg.getIOCTRLType()) {
        // Message type 41051 always empties the device categories.
        case 41051: {
            if (deviceFragment != null) {
                deviceFragment.showEmptyCategories();
            }
            break;
        }
        case 41069: {
            UNIOCtrlDefs.AW_cdr_cmd_resp resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
            // For type 41069, the payload is parsed as AW_cdr_cmd_resp; any value other than 1
            // empties the device categories, and 1 changes nothing.
            if (resp.value != 1) {
                if (deviceFragment != null) {
                    deviceFragment.showEmptyCategories();
                }
            }
            break;
        }
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
