/*
 * Base for the paged lists on a user's own home page. Each subclass reads the user id from its
 * arguments. It does not refresh itself: it asks the hosting activity through
 * OnHomePageRefreshListener, and the activity later calls reload to load the page. The swipe
 * refresh gesture is turned off, and the all-loaded state uses a home page image with a
 * non-clickable error view. getScrollableView hands the list to the enclosing scrollable layout.
 */
package com.torneren.V3.user.homepage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.torneren.V3.R;
import com.torneren.V3.social.SocialActionListener;
import com.torneren.V3.social.SocialListFragment;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.util.ViewUtil;
import com.scrollablelayout.ScrollableHelper;

import java.util.List;

public abstract class BaseHomePageFragment
		extends SocialListFragment
		implements SocialActionListener, ScrollableHelper.ScrollableContainer {

	private OnHomePageRefreshListener listener;
	protected String uin;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must implement the callback; attaching to any other context throws, so these
		// pages can only live inside such an activity.
		if (context instanceof OnHomePageRefreshListener) listener = (OnHomePageRefreshListener) context;
		else throw new RuntimeException(context.toString() + " must implement OnHomePageRefreshListener");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			uin = bundle.getString(OwnHomePageActivity.EXTRA_USER_UIN);
		}
	}

	@Override
	public void reload() {
		loadData(false);
	}

	@Override
	protected void refreshData() {
		// listener is null before attach and after detach; in that case the request is dropped and
		// loading is left unchanged.
		if (listener != null) {
			loading = true;
			listener.onRefreshRequested(uin);
		}
	}

	@Override
	protected void setupRefresh(Context context) {
		super.setupRefresh(context);
		// Refreshes are driven by the host, so pull to refresh is off; the loading view is raised
		// by a 120 dp bottom margin.
		refreshLayout.setEnabled(false);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) loadingLayout.getLayoutParams();
		lp.bottomMargin = ViewUtil.dpToPx(context, 120);
		loadingLayout.setLayoutParams(lp);
	}

	@Override
	public void onRefresh() {
		if (listener != null) {
			// Unlike refreshData, a user-started refresh also shows the loading view before
			// handing off to the host.
			showLoading();
			loading = true;
			listener.onRefreshRequested(uin);
		}
	}

	@Override
	public void showEmptyView() {
		super.showEmptyView();
		loading = false;
		if (loadingLayout != null) loadingLayout.setErrorImageResource(-1);
	}

	@Override
	public void showAllLoaded() {
		super.showAllLoaded();
		loading = false;
		loadingLayout.setErrorViewClickable(false);
		loadingLayout.setErrorImageResource(R.mipmap.icon_hp_list_empty);
	}

	@Override
	public View getScrollableView() {
		return recyclerView;
	}

	@Override
	protected List<Social> loadCachedData() {
		return null;
	}

	@Override
	protected boolean isPageFull(int dataListSize) {
		// A page of 10 or more items counts as full, so a response with fewer than 10 is treated
		// as the last page.
		return dataListSize >= 10;
	}

	@Override
	protected void fillItems(List<Social> socialLists) {
	}

	@Override
	protected boolean usesHeader() {
		return false;
	}

	public interface OnHomePageRefreshListener {

		void onRefreshRequested(String uin);

	}
}
