package com.torneren.V3.widget.scrollpager;

import android.support.v4.view.ViewPager;

/**
 * A tap on the current page of an AutoScrollViewPager.
 */
public interface OnPageClickListener {
    void onPageClick(ViewPager pager, int position);
}
