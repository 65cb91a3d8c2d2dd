package com.torneren.V3.widget.stickygridview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter side of StickyGridHeadersGridView: items with the same header id share one header.
 */
public interface StickyHeaderAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
