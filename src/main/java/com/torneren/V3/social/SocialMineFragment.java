/*
 * Lists the current user's own posts, cached under TYPE_MINE. When logged out, it hides the list
 * and refresh views and shows the not-logged-in tip instead. Each time the page is shown while
 * logged out, it clears the data again, and pull-to-refresh opens the login screen. When the page
 * is shown with needRefresh set, it reloads.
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

public class SocialMineFragment extends AbsSocialListFragment {

    private static final String TAG = "SocialMineFragment";

    public static SocialMineFragment newInstance() {
        return new SocialMineFragment();
    }

    @Override
    protected void setupRefresh(Context context) {
        super.setupRefresh(context);
        if (!UserPrefs.isLoggedIn(context)) {
            // Checked only once here. onVisibilityChanged checks login again every time the page
            // is shown.
            showNotLoginState();
        }
    }

    private void showNotLoginState() {
        recyclerView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setErrorViewClickable(true);
        loadingLayout.setErrorTipsResource(R.string.social_tip_notLogin);
        loadingLayout.showEmpty();
    }

    @Override
    public void showAllLoaded() {
        super.showAllLoaded();
        loadingLayout.setErrorTipsResource(R.string.social_tip_empty);
        // Guards against socialDao not being set yet.
        if (socialDao != null) {
            // TYPE_MINE keys this list's cache; it must match getByType and saveWithType.
            socialDao.deleteByType(SocialDao.TYPE_MINE);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        boolean notLoggedIn = visible && !UserPrefs.isLoggedIn(getContext());
        if (notLoggedIn) {
            // Clearing the data leaves no items behind the not-logged-in view.
            dataList.clear();
            showNotLoginState();
        } else if (visible && needRefresh) {
            if (dataList.size() == 0) {
                showLoading();
            } else {
                refreshLayout.setRefreshing(true);
            }

            loadData(true);
            needRefresh = false;
        } else {
            // Hiding the page, and showing it without a pending refresh, fall through to the base
            // behaviour.
            super.onVisibilityChanged(visible);
        }
    }

    @Override
    protected boolean usesHeader() {
        return false;
    }

    @Override
    protected List<Social> loadCachedData() {
        return socialDao.getByType(SocialDao.TYPE_MINE);
    }

    @Override
    protected void fillItems(List<Social> items) {
        socialDao.saveWithType(items, SocialDao.TYPE_MINE);
    }

    @Override
    public void onRefresh() {
        final boolean isLoggedIn = UserPrefs.isLoggedIn(getContext());
        // Logged out: the login screen opens instead of reloading the first page.
        if (!isLoggedIn) {
            LoginActivity.startLogin(this);
        } else {
            super.onRefresh();
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected String loadMore() {
        return "/share/lists?";
    }
}
