/*
 * Shows another user's profile header above the list of posts they shared. The user passed in the
 * arguments is bound at once. loadData then fetches a fresh profile in a background task. When it
 * returns, the header and tab counts are rebound, the host activity is told through
 * OnUserPraiseListener, and only then does the share list load. Without a profile the empty view
 * is shown and no list request is made. The header and tab rows are added to the list once, and
 * taps on them open relation lists or an acceleration detail page.
 */
package com.torneren.V3.user.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.torneren.V3.R;
import com.torneren.V3.more.accelerate.AccelerateDetailActivity;
import com.torneren.V3.social.SocialListFragment;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.user.list.UserRelationListActivity;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.relation.RelationApi;
import com.torneren.V3.user.widget.UserInfoHeadView;
import com.torneren.V3.user.widget.UserInfoTabView;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.widget.recycler.GridSpacingItemDecoration;

import java.util.List;

public class OtherHomePageFragment
		extends SocialListFragment
		implements View.OnClickListener {

	private static final String TAG = "OtherHomePageFragment";

	private OnUserPraiseListener listener;
	private UserInfo userInfo;

	private UserInfoHeadView headView;
	private UserInfoTabView tabView;
	private LoadOtherUserInfoTask loadTask;

	public static OtherHomePageFragment newInstance(Bundle bundle) {
		OtherHomePageFragment fragment = new OtherHomePageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must implement OnUserPraiseListener; any other context makes attach throw.
		if (context instanceof OnUserPraiseListener) listener = (OnUserPraiseListener) context;
		else throw new RuntimeException(context.toString() + " must implement OnUserPraiseListener");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			userInfo = (UserInfo) bundle.getSerializable(OtherHomePageActivity.EXTRA_USER);
		}
	}

	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	protected void setupRefresh(Context context) {
		super.setupRefresh(context);
		refreshLayout.setEnabled(false);

		// Headers are added only while the wrapper has none, so a repeated setup does not stack a
		// second pair. The grid decoration is told there are two header rows so it can account for
		// them.
		if (headerWrapper != null && headerWrapper.getHeadersCount() == 0) {
			headView = new UserInfoHeadView(context);
			headView.setViewClickListener(this);

			tabView = new UserInfoTabView(context);

			headerWrapper.addHeaderView(headView);
			headerWrapper.addHeaderView(tabView);
			if (itemDecoration instanceof GridSpacingItemDecoration)
				((GridSpacingItemDecoration) itemDecoration).setHeaderCount(2);
		}

		// Binds the profile from the arguments right away; the tab counts are read from it, so the
		// arguments are expected to carry a user.
		bindUserInfo(userInfo);
		// The load-more footer stays off until appendData restores it with the first data.
		loadMoreWrapper.setLoadMoreView(null);
	}

	public void updateAccScore(long accScore) {
		if (headView != null) headView.setFansCount(accScore);
	}

	private void onUserInfoLoaded(UserInfo userInfo) {
		if (userInfo != null) {
			this.userInfo = userInfo;

			bindUserInfo(userInfo);

			// The share list is requested only after a profile arrives, since fetchData takes the
			// uin from userInfo.
			startLoadTask(true);
		} else {
			showEmptyView();
		}
	}

	private void bindUserInfo(UserInfo userInfo) {
		if (headView != null) headView.bindUserInfo(userInfo);
		if (tabView != null) tabView.setCounts(userInfo.getShare_num(), userInfo.getCollect_num(), false);

		loadMoreWrapper.notifyDataSetChanged();
		if (listener != null) listener.onUserInfoChanged(userInfo);

		// Revealing the layout and placing the loading view happen only on the first bind, while
		// the layout is still hidden.
		if (refreshLayout.getVisibility() != View.VISIBLE) {
			refreshLayout.setVisibility(View.VISIBLE);

			// place the loading view below the header rows
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) loadingLayout.getLayoutParams();
			// If the tab row has not been laid out yet, its bottom is 0, so a fixed 120 dp is used
			// instead.
			lp.topMargin = tabView.getBottom() == 0 ? ViewUtil.dpToPx(getContext(), 120) : tabView.getBottom();

			loadingLayout.setLayoutParams(lp);
		}
	}

	@Override
	public void showEmptyView() {
		// Replaces the base behaviour without calling super. The error view is left clickable
		// here, unlike in showAllLoaded.
		loading = false;
		loadingLayout.setErrorViewClickable(true);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setErrorTipsResource(R.string.social_loadTip_loadDateEmpty);
		loadingLayout.showEmpty();
	}

	@Override
	public void showAllLoaded() {
		loading = false;
		loadingLayout.setErrorViewClickable(false);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setErrorImageResource(R.mipmap.icon_hp_list_empty);
		loadingLayout.setErrorTipsResource(R.string.user_share_list_empty);
		loadingLayout.showEmpty();
	}

	@Override
	protected void loadData(boolean isFromCache) {
		// Sets the start timestamp and marks loading, but fetches the profile, not the list; the
		// list follows from onUserInfoLoaded.
		loadStartTime = getRequestTimestamp();
		loading = true;
		loadUserInfo();
	}

	private void loadUserInfo() {
		// A running profile task is cancelled so its onPostExecute does not run, and only the
		// newest profile is applied.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		loadTask = new LoadOtherUserInfoTask();
		AsyncTaskUtils.execute(loadTask, new Void[0]);
	}

	@Override
	protected void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.showLoading();
	}

	@Override
	protected void appendData(List<Social> addList) {
		loadMoreWrapper.setLoadMoreView(loadFooter);
		super.appendData(addList);
	}

	@Override
	protected List<Social> loadCachedData() {
		return null;
	}

	@Override
	protected List<Social> fetchData(boolean isFromCache) {
		// Relies on userInfo being set, which holds once a profile has been bound.
		return RelationApi.getShares(userInfo.getUin(), String.valueOf(loadStartTime));
	}

	@Override
	public void onClick(View v) {
		long tid;

		switch (v.getId()) {
			case R.id.user_fans_layout:
				openRelationList(100);
				break;
			case R.id.user_attention_layout:
				openRelationList(101);
				break;
			case R.id.user_acc_score_layout:
				// The score view's tag is unboxed to a long, so it must hold a Long.
				tid = (long) v.getTag();
				openAccelerateDetail(tid);
				break;
		}
	}

	@Override
	public void onUserClick(Social social) {
		// no-op
	}

	@Override
	protected void fillItems(List<Social> socialLists) {
		// no-op
	}

	@Override
	protected boolean isPageFull(int dataListSize) {
		return dataListSize >= 10;
	}

	@Override
	protected boolean usesHeader() {
		return true;
	}

	private void openRelationList(int relationListType) {
		Intent intent = new Intent(getContext(), UserRelationListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("UserRelationListActivity.user.uin", userInfo.getUin());
		intent.putExtra("UserRelationListActivity.relation.type", relationListType);
		startActivity(intent);
	}

	private void openAccelerateDetail(long tid) {
		// A tid of 0 or less shows a toast instead of opening the detail page.
		if (tid <= 0) {
			TopToast.showMessageRes(R.string.toast_user_acc_score_empty, false);
		} else {
			Intent intent = new Intent(getContext(), AccelerateDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("AccelerateDetailActivity.tag.id", tid);
			startActivity(intent);
		}
	}

	public interface OnUserPraiseListener {

		void onUserInfoChanged(UserInfo userInfo);

	}

	private class LoadOtherUserInfoTask extends AsyncTask<Void, Void, UserInfo> {

		@Override
		protected UserInfo doInBackground(Void... params) {
			// With no user to look up, null is returned, which leads to the empty view.
			if (userInfo != null) {
				return RelationApi.getUserInfo(userInfo.getUin());
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(UserInfo userInfo) {
			super.onPostExecute(userInfo);
			// onPostExecute runs on the main thread, so the result can update views directly.
			OtherHomePageFragment.this.onUserInfoLoaded(userInfo);
		}
	}
}
