// Stand-in for ScrollableLayout's ScrollableHelper (not served here): tracks the list of the page
// on show and tells whether that list is scrolled to its top.
package com.scrollablelayout;

import android.view.View;

public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer currentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        currentContainer = container;
    }

    public View getScrollableView() {
        return currentContainer == null ? null : currentContainer.getScrollableView();
    }

    /** True with no list, or when the list cannot scroll further up. */
    public boolean isTop() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
