/*
 * Shows a social list tab with a banner header above the feed. The banner view is created in
 * setupRefresh. Each loadData call asks it for banners, and the first non-empty batch reported
 * through onBannersChanged adds it as the list's only header. Banner auto-scroll runs only while
 * the page is visible and the list is scrolled to its first row, so both the scroll listener and
 * onVisibilityChanged update it. Cached items are kept in socialDao under TYPE_CHOICE and cleared
 * once everything has loaded.
 */
package com.torneren.V3.social;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torneren.V3.R;
import com.torneren.V3.more.banner.V3BannerView;
import com.torneren.V3.provider.dao.SocialDao;
import com.torneren.V3.provider.dao.entity.BannerInfoEntity;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.widget.recycler.GridSpacingItemDecoration;

import java.util.List;

public class SocialChoiceFragment extends AbsSocialListFragment implements V3BannerView.BannerListener {
    private static final String TAG = "SocialChoiceFragment";

    private V3BannerView bannerView;
    /**
     * Last value of findFirstVisibleItemPosition taken when the scroll state changed. 0 means the
     * first row, which is the banner once it is added, is at the top; -1 means no row is visible.
     */
    private int firstVisiblePosition;
    /**
     * Latest visibility passed to onVisibilityChanged. It starts true, so a banner added before
     * any visibility change starts auto-scrolling.
     */
    private boolean pageVisible = true;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SocialChoiceFragment.
     */
    public static SocialChoiceFragment newInstance() {
        return new SocialChoiceFragment();
    }

    @Override
    protected void setupRecycler(Context context) {
        super.setupRecycler(context);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Example: scrolling until row 3 is first turns auto-scroll off, and scrolling
                // back to row 0 turns it on again.
                if (bannerView != null) {
                    final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstVisiblePosition = manager.findFirstVisibleItemPosition();
                    bannerView.setAutoScroll(firstVisiblePosition <= 0);
                }
            }
        });
    }

    @Override
    protected void setupRefresh(Context context) {
        super.setupRefresh(context);

        // loadData and onBannersChanged skip their banner work while this field is null, so
        // banners load only after this method has run.
        bannerView = new V3BannerView(context);
        bannerView.setBannerListener(this);
    }

    @Override
    protected void loadData(boolean isRefresh) {
        if (bannerView != null) {
            // Banners are requested on every load, refresh or not, before the list data.
            bannerView.loadBanners();
        }

        super.loadData(isRefresh);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        pageVisible = visible;

        if (bannerView != null) {
            // Hiding the page always stops auto-scroll. Showing it resumes auto-scroll only if the
            // list was last at its top.
            bannerView.setAutoScroll(visible && firstVisiblePosition <= 0);
        }
    }

    @Override
    protected boolean usesHeader() {
        return true;
    }

    @Override
    public void onBannersChanged(List<BannerInfoEntity.BannerInfo> banners) {
        // An empty banner list adds no header, and the feed shows without a banner.
        if (bannerView != null && !CommonUtil.isListEmpty(banners)) {
            addBannerHeader();
        }
    }

    private void addBannerHeader() {
        // The header-count check keeps later banner updates from adding the same view a second
        // time. It also means no banner is added if some other header is already present.
        if (headerWrapper != null && headerWrapper.getHeadersCount() == 0) {
            headerWrapper.addHeaderView(bannerView);
            // The spacing decoration is told about the one header row so its offsets account for
            // it.
            if (itemDecoration instanceof GridSpacingItemDecoration) {
                ((GridSpacingItemDecoration) itemDecoration).setHeaderCount(1);
            }

            // Auto-scroll follows only page visibility here, because a newly added header sits at
            // the top of the list.
            bannerView.setAutoScroll(pageVisible);
            headerWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void showAllLoaded() {
        super.showAllLoaded();
        loadingLayout.setErrorTipsResource(R.string.social_loadTip_hadLoadAll);
        // TYPE_CHOICE keys this list's cache in socialDao. deleteByType, getByType and saveWithType
        // must all use the same value.
        socialDao.deleteByType(SocialDao.TYPE_CHOICE);
    }

    @Override
    protected List<Social> loadCachedData() {
        return socialDao.getByType(SocialDao.TYPE_CHOICE);
    }

    @Override
    protected void fillItems(List<Social> items) {
        socialDao.saveWithType(items, SocialDao.TYPE_CHOICE);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected String loadMore() {
        // Request path for this tab's pages. Each sibling tab returns its own path.
        return "/mix/wonderful?";
    }
}
