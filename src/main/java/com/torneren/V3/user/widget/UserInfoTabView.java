/*
 * Two-tab radio header for shared and collected items, with counts in the tab labels; callers
 * select through setCheck and observe changes through the group's check listener.
 */
package com.torneren.V3.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;

public class UserInfoTabView extends RelativeLayout {

	private RadioGroup tabGroup;
	private RadioButton shareTab;
	private RadioButton collectTab;

	public UserInfoTabView(Context context) {
		this(context, null);
	}

	public UserInfoTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		View rootView = View.inflate(context, R.layout.view_user_info_tab, this);
		tabGroup = ViewUtil.findView(rootView, R.id.tab_container);
		shareTab = ViewUtil.findView(rootView, R.id.tab_for_share);
		collectTab = ViewUtil.findView(rootView, R.id.tab_for_collect);
		// Clicks the share tab during inflation so it starts checked; no listener is attached yet,
		// so nobody is notified.
		shareTab.performClick();
	}

	/**
	 * Counts are format arguments to string resources. When hasTrace is false the collect tab
	 * becomes GONE and keeps its old text; nothing here makes it visible again.
	 */
	public void setCounts(long mShareCount, long mCollectCount, boolean hasTrace) {
		shareTab.setText(getResources().getString(R.string.user_share_count, mShareCount));
		if (hasTrace) {
			collectTab.setText(getResources().getString(R.string.user_collect_count, mCollectCount));
		} else {
			collectTab.setVisibility(GONE);
		}
	}

	/**
	 * Expects a child view id, such as that of either tab; passing -1 clears the selection.
	 */
	public void setCheck(int checkId) {
		tabGroup.check(checkId);
	}

	public void setOnCheckChangedListener(RadioGroup.OnCheckedChangeListener listener) {
		tabGroup.setOnCheckedChangeListener(listener);
	}
}
