/*
 * LinearLayoutManager that refuses vertical scrolling while setScrollEnabled(false) is in effect;
 * horizontal scrolling is left to the superclass.
 */
package com.torneren.V3.widget.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class ScrollableLinearLayoutManager extends LinearLayoutManager {

	private boolean scrollEnabled = true;

	public ScrollableLinearLayoutManager(Context context) {
		super(context);
	}

	public void setScrollEnabled(boolean flag) {
		this.scrollEnabled = flag;
	}

	@Override
	public boolean canScrollVertically() {
		// 滚动开关
		return scrollEnabled && super.canScrollVertically();
	}
}
