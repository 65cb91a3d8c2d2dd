/*
 * A social list tab with no header, cached under TYPE_NEWEST and cleared once everything has
 * loaded. When it is shown with needRefresh set, it reloads. An empty list shows the full loading
 * view and a non-empty one shows the refresh spinner. The flag is then cleared, so only the next
 * request triggers another reload.
 */
package com.torneren.V3.social;

import com.torneren.V3.R;
import com.torneren.V3.provider.dao.SocialDao;
import com.torneren.V3.social.model.Social;

import java.util.List;

public class SocialNewestFragment extends AbsSocialListFragment {

    private static final String TAG = "SocialNewestFragment";

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SocialNewestFragment.
     */
    public static SocialNewestFragment newInstance() {
        return new SocialNewestFragment();
    }

    @Override
    protected boolean usesHeader() {
        return false;
    }

    @Override
    public void showAllLoaded() {
        super.showAllLoaded();
        loadingLayout.setErrorTipsResource(R.string.social_loadTip_hadLoadAll);
        // TYPE_NEWEST keys this list's cache; it must match getByType and saveWithType.
        socialDao.deleteByType(SocialDao.TYPE_NEWEST);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        // Same refresh handling as SocialMineFragment, but without the login check.
        if (visible && needRefresh) {
            if (dataList.size() == 0) {
                showLoading();
            } else {
                refreshLayout.setRefreshing(true);
            }

            loadData(true);
            // Cleared after loading starts. Leaving it set would reload on every show.
            needRefresh = false;
        } else {
            super.onVisibilityChanged(visible);
        }
    }

    @Override
    protected List<Social> loadCachedData() {
        return socialDao.getByType(SocialDao.TYPE_NEWEST);
    }

    @Override
    protected void fillItems(List<Social> items) {
        socialDao.saveWithType(items, SocialDao.TYPE_NEWEST);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected String loadMore() {
        return "/mix/last_cmt?";
    }
}
