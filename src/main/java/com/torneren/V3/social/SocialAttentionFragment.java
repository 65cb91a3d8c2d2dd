/*
 * Share feed requested from "/mix/follow_shares?", cached in SocialDao under TYPE_ATTENTION and
 * gated on login. When the user is logged out, it shows a clickable not-logged-in tip, and
 * refreshing opens the login screen. When it becomes visible with needRefresh set, it reloads,
 * showing a full loading view for an empty list or the pull indicator otherwise.
 */
package com.torneren.V3.social;

import android.content.Context;
import android.view.View;

import com.torneren.V3.R;
import com.torneren.V3.provider.dao.SocialDao;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.login.LoginActivity;

import java.util.List;

/**
 * Function：关注
 */

public class SocialAttentionFragment extends AbsSocialListFragment {

    private static final String TAG = SocialAttentionFragment.class.getSimpleName();

    public static SocialAttentionFragment newInstance() {
        return new SocialAttentionFragment();
    }

    @Override
    protected void setupRefresh(Context context) {
        super.setupRefresh(context);
        // Checked after the base setup so the not-logged-in view replaces the normal one.
        if (!UserPrefs.isLoggedIn(context)) {
            showNotLoggedIn();
        }
    }

    private void showNotLoggedIn() {
        loadingLayout.setErrorViewClickable(true);
        loadingLayout.setErrorTipsResource(R.string.social_tip_notLogin);
        loadingLayout.showEmpty();
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showAllLoaded() {
        super.showAllLoaded();
        // Swaps in texts for the all-loaded case before the cached rows are removed.
        loadingLayout.setErrorTexts(R.string.social_loadTip_hadLoadAll, R.string.list_empty_for_attention);
        // 将数据库中关注数据清理
        socialDao.deleteByType(SocialDao.TYPE_ATTENTION);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible && !UserPrefs.isLoggedIn(getContext())) {
            // Drops items already shown so none stay visible while logged out.
            dataList.clear();
            showNotLoggedIn();
        } else if (isVisible && needRefresh) {
            if (dataList.size() == 0) {
                // An empty list gets the full loading view; otherwise the current items stay under
                // the refresh indicator.
                showLoading();
            } else {
                refreshLayout.setRefreshing(true);
            }
            loadData(true);
            // Cleared once the load starts, so later visibility changes use the base behaviour
            // until another refresh is flagged.
            needRefresh = false;
        } else {
            super.onVisibilityChanged(isVisible);
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected boolean usesHeader() {
        return false;
    }

    @Override
    protected String loadMore() {
        return "/mix/follow_shares?";
    }

    @Override
    protected List<Social> loadCachedData() {
        // TYPE_ATTENTION is this list's cache type for loading, saving and clearing. Keep all three
        // in step.
        return socialDao.getByType(SocialDao.TYPE_ATTENTION);
    }

    @Override
    protected void fillItems(List<Social> data) {
        // Stores each delivered batch under TYPE_ATTENTION and does not call the base fillItems.
        socialDao.saveWithType(data, SocialDao.TYPE_ATTENTION);
    }

    @Override
    public void onRefresh() {
        // Refreshing while logged out opens the login screen instead.
        if (!UserPrefs.isLoggedIn(getContext())) {
            LoginActivity.startLogin(this);
        } else {
            super.onRefresh();
        }
    }
}
