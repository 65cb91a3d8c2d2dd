/*
 * Shows another user's home page. The activity hosts OtherHomePageFragment, which loads the
 * profile and reports it back through onUserInfoChanged. The title bar's right button becomes a
 * follow toggle driven by the FollowHelper singleton. The helper's listener is set in onResume and
 * cleared in onPause, so follow results are handled only while this activity is resumed. A
 * successful change updates the stored relation, the button text and the fan count in the fragment
 * header. The activity finishes at once if its intent carries no user.
 */
package com.torneren.V3.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.share.ShareResultHandler;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.user.relation.FollowHelper;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;

public class OtherHomePageActivity extends TornerenBaseActivity implements View.OnClickListener,
		FollowHelper.FollowListener, OtherHomePageFragment.OnUserPraiseListener {

	public static final String EXTRA_USER = "HomePageActivity.user";

	private TornerenHeadView headView;
	private OtherHomePageFragment fragment;
	private FollowHelper relationManager;

	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_head_fragment);

		initHeadView();
		initFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (relationManager != null) {
			relationManager.setListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (relationManager != null) {
			relationManager.setListener(null);
		}
	}

	private void initHeadView() {
		headView = ViewUtil.findView(this, R.id.head_view);
		headView.setCenterStr(R.string.user_home_page_title);
		headView.setTitleClickListener(this);
	}

	private void initFragment() {
		Bundle bundle = getIntent().getExtras();
		UserInfo userInfo = (UserInfo) bundle.getSerializable(EXTRA_USER);
		if (userInfo != null) {
			// After recreation the fragment manager already holds the fragment, so a new one is
			// added only when none is found, which avoids stacking a duplicate.
			fragment = (OtherHomePageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment == null) {
				fragment = OtherHomePageFragment.newInstance(bundle);
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fragment_container, fragment)
						.commit();
			}

			relationManager = FollowHelper.getInstance();
			relationManager.setListener(this);
		} else {
			finish();
		}
	}

	private void showUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		updateRelationButton(userInfo.getRelation());
	}

	// relation 1: following, 3: following each other
	private void updateRelationButton(int relation) {
		if (relation == 1) {
			headView.setRightStr(R.string.user_attentioned);
		} else if (relation == 3) {
			headView.setRightStr(R.string.user_attentioned_both);
		} else {
			headView.setRightStr(R.string.user_attention_add);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareResultHandler.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_left_button:
				finish();
				break;

			case R.id.head_right_tv:
				// Following needs a login. userInfo stays null until the fragment has reported a
				// loaded profile, so taps before that do nothing.
				if (UserPrefs.checkLogin(this)) {
					if (userInfo != null) {
						int relation = userInfo.getRelation();
						// A user already followed (relation 1 or 3) gets action 0, and any other
						// relation gets action 1.
						int action = (relation == 1 || relation == 3) ? 0 : 1;
						relationManager.follow(userInfo.getUin(), String.valueOf(action));
					}
				}
				break;
		}
	}

	@Override
	public void onUserInfoChanged(UserInfo userInfo) {
		showUserInfo(userInfo);
	}

	@Override
	public void onResult(boolean success, int relation) {
		if (userInfo != null && success) {
			userInfo.setRelation(relation);
			updateRelationButton(relation);

			long fans = userInfo.getFans();
			// The fan count is adjusted locally instead of reloaded: with 20 fans, a new relation
			// of 1 or 3 gives 21, and any other relation gives 19.
			fans = (relation == 1 || relation == 3) ? fans + 1 : fans - 1;
			userInfo.setFans(fans);

			// The new count goes into the fragment header's fans field.
			if (fragment != null) fragment.updateAccScore(fans);
		}
	}

	@Override
	public void onPreExecute() {
	}

}
