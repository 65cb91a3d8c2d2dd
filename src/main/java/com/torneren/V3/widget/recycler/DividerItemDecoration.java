/*
 * Draws a divider drawable in a gap below every visible RecyclerView child. getItemOffsets
 * reserves dividerHeight pixels under each item, and onDrawOver paints the drawable into that gap
 * across the width inside the list's left and right padding.
 */
package com.torneren.V3.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torneren.V3.R;

/**
 * 分割线装饰者
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;

	private int dividerHeight;

	public DividerItemDecoration(Context context, int dividerHeight) {
		divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
		this.dividerHeight = dividerHeight;
	}

	/**
	 * A null divider falls back to the same default drawable that the two-argument constructor
	 * loads.
	 */
	public DividerItemDecoration(Context context, Drawable divider, int dividerHeight) {
		if (divider == null) {
			this.divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
		} else {
			this.divider = divider;
		}
		this.dividerHeight = dividerHeight;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Only the bottom offset is set, so the last item also gets an empty gap below it.
		outRect.set(0, 0, 0, dividerHeight);
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// The divider starts below the child's bottom margin. For example, a bottom of 200, a
			// margin of 8 and a height of 2 give bounds from 208 to 210.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + dividerHeight;

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}
}
