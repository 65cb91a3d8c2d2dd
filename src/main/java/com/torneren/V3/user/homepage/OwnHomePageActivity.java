/*
 * Shows the user's own home page: a profile header and a two-tab pager of shared and collected
 * lists, inside a ScrollableLayout. The user from the intent is bound at once. When a list
 * requests a refresh through onRefreshRequested before any profile has loaded, the activity
 * fetches the profile in a background task, saves it to UserPrefs, rebinds the header and reloads
 * the current page. Later refreshes go straight to the page. Tab checks and pager swipes are kept
 * in step, and each page change tells the scroll helper which list now drives scrolling.
 */
package com.torneren.V3.user.homepage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.more.accelerate.recorder.AccelerateRecorderListActivity;
import com.torneren.V3.obd.OBDCheckResultActivity;
import com.torneren.V3.share.ShareResultHandler;
import com.torneren.V3.user.UserActivity;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.list.UserRelationListActivity;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.relation.RelationApi;
import com.torneren.V3.user.widget.UserInfoHeadView;
import com.torneren.V3.user.widget.UserInfoTabView;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.scrollablelayout.ScrollableLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class OwnHomePageActivity extends TornerenBaseActivity
		implements ViewPager.OnPageChangeListener,
		View.OnClickListener,
		RadioGroup.OnCheckedChangeListener,
		BaseHomePageFragment.OnHomePageRefreshListener {

	public static final String EXTRA_USER = "HomePageActivity.user";
	public static final String EXTRA_USER_UIN = "HomePageActivity.user.uin";

	private UserInfoHeadView userHeadView;
	private TornerenHeadView headView;
	private ScrollableLayout scrollLayout;
	private UserInfoTabView tabView;
	private ViewPager viewPager;

	private List<BaseHomePageFragment> pages;

	private UserInfo userInfo;
	private LoadUserInfoTask loadTask;
	private String uin;
	/**
	 * Set once a profile load has reloaded the page, so later profile loads only rebind the
	 * header.
	 */
	private boolean infoLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_own_homepage);

		initViews();
		initData();
	}

	private void initViews() {
		headView = ViewUtil.findView(this, R.id.head_view);
		headView.setCenterStr(R.string.user_home_page_title);
		headView.setTitleClickListener(this);

		scrollLayout = ViewUtil.findView(this, R.id.scroll_layout);
		userHeadView = ViewUtil.findView(this, R.id.user_head_view);
		userHeadView.setViewClickListener(this);

		tabView = ViewUtil.findView(this, R.id.user_tab_view);
		tabView.setOnCheckChangedListener(this);
		viewPager = ViewUtil.findView(this, R.id.user_view_pager);
		viewPager.addOnPageChangeListener(this);
	}

	private void initData() {
		UserInfo ui = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER);
		if (ui != null) {
			setupPages(ui.getUin());

			bindUserInfo(ui);
		} else {
			finish();
		}
	}

	private void setupPages(String uin) {
		this.uin = uin;

		Bundle arguments = new Bundle();
		arguments.putString(EXTRA_USER_UIN, uin);

		// Page order matters: index 0 is shares and 1 is collects, matching onCheckedChanged and
		// onPageSelected. Both pages share the one arguments bundle carrying the uin.
		pages = new ArrayList<>();
		pages.add(ShareListFragment.newInstance(arguments));
		pages.add(CollectListFragment.newInstance(arguments));

		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			// FragmentPagerAdapter may return a fragment restored by the fragment manager instead
			// of the one made here. The list is therefore updated with the instance actually
			// shown, and the current page becomes the scroll container.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				BaseHomePageFragment page = (BaseHomePageFragment) super.instantiateItem(container, position);
				pages.set(position, page);
				if (position == viewPager.getCurrentItem()) {
					scrollLayout.getHelper().setCurrentScrollableContainer(page);
				}
				return page;
			}
		};
		viewPager.setAdapter(adapter);
		// A limit equal to the page count keeps both pages alive, so switching tabs does not
		// destroy the other list.
		viewPager.setOffscreenPageLimit(pages.size());

		scrollLayout.getHelper().setCurrentScrollableContainer(pages.get(0));
	}

	private void bindUserInfo(UserInfo userInfo) {
		headView.setRightStr(R.string.user_info_edit);
		userHeadView.bindUserInfo(userInfo);
		tabView.setCounts(userInfo.getShare_num(), userInfo.getCollect_num(), true);
	}

	private void onUserInfoLoaded(UserInfo userInfo) {
		if (userInfo != null) {
			UserPrefs.saveUserInfo(this, userInfo);
			this.userInfo = userInfo;
			bindUserInfo(userInfo);

			// Only the first successful profile load reloads the current page; later loads just
			// rebind the header.
			if (!infoLoaded) {
				pages.get(viewPager.getCurrentItem()).reload();
				infoLoaded = true;
			}
		} else {
			// On a failed load, the current page shows its empty view, which also clears its
			// loading flag.
			pages.get(viewPager.getCurrentItem()).showEmptyView();
		}
	}

	private void startLoadUser(String uin) {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadUserInfoTask();
		AsyncTaskUtils.execute(loadTask, new String[]{uin});
	}

	@Override
	public void onRefreshRequested(String uin) {
		// With no profile yet, infoLoaded is reset so the coming load ends by reloading the page;
		// once a profile exists, the page is reloaded directly.
		if (userInfo == null) {
			infoLoaded = false;
			startLoadUser(uin);
		} else {
			pages.get(viewPager.getCurrentItem()).reload();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_left_button:
				finish();
				break;

			case R.id.head_right_tv:
				startActivityForResultNoUserAction(UserActivity.class, 1);
				break;

			case R.id.user_acc_score_layout:
				// With no tag nothing happens; a tag that is present must be a Long.
				if (view.getTag() != null) openAccScore(((Long) view.getTag()).longValue());
				break;

			case R.id.user_fans_layout:
				openRelationList(100);
				break;

			case R.id.user_attention_layout:
				openRelationList(101);
				break;

			case R.id.user_car_info:
				startActivityClearTop(OBDCheckResultActivity.class);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		switch (checkedId) {
			case R.id.tab_for_share:
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.tab_for_collect:
				viewPager.setCurrentItem(1, true);
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// no-op
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			tabView.setCheck(R.id.tab_for_share);
		} else if (position == 1) {
			tabView.setCheck(R.id.tab_for_collect);
		}

		scrollLayout.getHelper().setCurrentScrollableContainer(pages.get(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// no-op
	}

	private void openRelationList(int relationListType) {
		Intent intent = new Intent(this, UserRelationListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("UserRelationListActivity.user.uin", uin);
		intent.putExtra("UserRelationListActivity.relation.type", relationListType);
		startActivityForResult(intent, 2);
	}

	private void openAccScore(long tid) {
		if (tid <= 0) {
			TopToast.showMessageRes(R.string.toast_user_acc_score_empty, false);
		} else {
			startActivityClearTop(AccelerateRecorderListActivity.class);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareResultHandler.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the profile editor. On OK, the header's nickname and photo are refreshed
		// from UserPrefs; if the user is no longer logged in, the page closes.
		if (resultCode == RESULT_OK && requestCode == 1) {
			if (UserPrefs.isLoggedIn(this)) {
				String nikeName = UserPrefs.getNickname(this);
				String headUrl = UserPrefs.getHeadPhoto(this);
				userHeadView.bindNickAndPhoto(nikeName, headUrl);
			} else {
				finish();
			}
		} else {

			// Every other result, including the relation list opened with request 2, reloads the
			// profile. infoLoaded is set first so that this reload only rebinds the header and
			// leaves the page alone.
			if (userInfo != null) {
				infoLoaded = true;
				startLoadUser(userInfo.getUin());
			}
		}
	}

	private class LoadUserInfoTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// The raw AsyncTask receives the uin passed by startLoadUser as params[0], hence the
			// casts and the unchecked suppression on the class.
			String str = (String) params[0];
			return RelationApi.getUserInfo(str);
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			UserInfo userInfo = (UserInfo) o;
			OwnHomePageActivity.this.onUserInfoLoaded(userInfo);
		}
	}
}
