/*
 * Hosts the social tabs: a ViewPager with choice, newest and attention pages, plus a rank page
 * when the product enables it. Tab titles come from a string array by index. A compose button
 * checks login, then shows a dialog whose two buttons open PhotoSelectorActivity with type 1 for a
 * photo or 2 for a video. This fragment is the click listener for both the button and the dialog.
 * When the fragment becomes visible in Wi-Fi AP mode, a network tip is shown at most once per
 * process, and only while the stored tip flag allows it.
 */
package com.torneren.V3.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.social.widget.dialog.NetworkTipDialog;
import com.torneren.V3.social.widget.dialog.OperateDialog;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.util.ViewUtil;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.ArrayList;
import java.util.List;

public class SocialMainFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SocialMainFragment";
    private ViewPager viewPager;
    /**
     * Created on the first compose tap and reused afterwards.
     */
    private OperateDialog operateDialog;
    /**
     * Created on the first tip and reused afterwards.
     */
    private NetworkTipDialog networkTipDialog;

    public static SocialMainFragment newInstance() {
        return new SocialMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TabLayout tabLayout = ViewUtil.findView(view, R.id.tab_layout);
        viewPager = ViewUtil.findView(view, R.id.id_viewPager);
        // setupTabs reads the viewPager field, so it must run after the field is assigned.
        setupTabs(tabLayout);

        // Only the compose button is wired here. The dialog buttons are wired when the dialog is
        // first built.
        ViewUtil.setClickListener(view, R.id.ib_toChoose_social, this);

    }

    private void setupTabs(final TabLayout tabLayout) {
        final List<Fragment> pages = createPages();

        // Tabs are fixed unless the build has car features, in which case the layout's own mode applies.
        if (!ProductConfig.hasCarFeatures()) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // Titles are matched to pages by index, so the array order must follow createPages. It
        // needs at least as many entries as there are pages. Extra entries, such as the rank title
        // when the rank tab is off, are never read.
        final String[] titles = getResources().getStringArray(R.array.social_page_title);
        // getItem returns the prebuilt page instances from createPages instead of creating new
        // fragments.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive, 3 or 4 depending on isRankTabEnabled, so switching tabs does not
        // rebuild a page or lose its scroll.
        viewPager.setOffscreenPageLimit(pages.size());
        // Runs after setAdapter, so each tab takes its text from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The order here sets each tab's index and must match the order of the social_page_title
     * array.
     */
    private List<Fragment> createPages() {
        final List<Fragment> pages = new ArrayList<>();
        pages.add(SocialChoiceFragment.newInstance());
        pages.add(SocialNewestFragment.newInstance());
        pages.add(SocialAttentionFragment.newInstance());
        if (ProductConfig.isRankTabEnabled()) {
            pages.add(SocialRankFragment.newInstance());
        }
        return pages;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded guards the getContext call below. The in-memory tipShown check stops the tip
        // from appearing again in the same process. Separately, the stored flag defaults to true,
        // and resetNetworkTip turns it off.
        if (isVisibleToUser && isAdded() && CCGlobal.isWifiApMode() && !SocialPrefUtil.isTipShown()) {
            boolean shouldShow = SocialPrefUtil.shouldShowNetworkTip(getContext());
            if (shouldShow) {
                showNetworkTip();
                SocialPrefUtil.markTipShown();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_toChoose_social:
                // The dialog opens only when checkLogin returns true.
                if (UserPrefs.checkLogin(this)) {
                    showOperateDialog();
                }
                break;
            case R.id.operate_cancel:
                if (operateDialog != null) {
                    operateDialog.dismiss();
                }
                break;
            case R.id.operate_first:
                // setTexts puts the photo label first and the video label second, so the first
                // button sends type 1 and the second sends type 2.
                openPhotoSelector(1);
                operateDialog.dismiss();
                break;
            case R.id.operate_second:
                openPhotoSelector(2);
                operateDialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void showOperateDialog() {
        if (operateDialog == null) {
            operateDialog = new OperateDialog(getActivity());
            // Text and listener setup run only once, after the first show. Later calls just show
            // the same dialog again.
            operateDialog.show();
            operateDialog.setTexts(getString(R.string.social_sharePhoto), getString(R.string.social_shareVideo));
            operateDialog.setAllClickListeners(this);
        } else {
            operateDialog.show();
        }
    }

    private void openPhotoSelector(int type) {
        // The type extra carries the 1 or 2 chosen in onClick.
        Intent intent = new Intent(getContext(), PhotoSelectorActivity.class);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    private void showNetworkTip() {
        if (networkTipDialog == null) {
            networkTipDialog = new NetworkTipDialog(getContext());
            networkTipDialog.show();
        } else {
            networkTipDialog.show();
        }
    }
}
