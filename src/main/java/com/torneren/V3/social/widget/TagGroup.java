/*
 * Flow layout for tags. setTags replaces the children with one padded TextView per tag. onMeasure
 * works out the height by running the wrapping arithmetic, and onLayout repeats the same
 * arithmetic to place the children. The two passes must stay identical, or children would land
 * outside the measured height. One 8 dp spacing is used for the gap between tags, the gap between
 * rows and the tag padding.
 */
package com.torneren.V3.social.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneren.V3.R;

/**
 * Tags laid out left to right, wrapping to a new line when a row is full.
 */
public class TagGroup extends ViewGroup {

    private final int spacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp: at density 2.0 this is 16 px.
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setTags(String[] tags) {
        removeAllViews();
        for (String tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag);
            view.setBackgroundResource(R.drawable.social_tag_bg);
            // Each tag gets the full spacing left and right and half of it above and below.
            view.setPadding(spacing, spacing / 2, spacing, spacing / 2);
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child may be as wide as the whole group and chooses its own height.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // Wraps when the child would pass the right padding, but never while x is at the left
            // edge, so a tag wider than the row sits alone on its row. Example: width 300, no
            // padding, spacing 16, tags 120 wide: the first at x 0, the second at 136 ending at
            // 256, and the third would end at 392, so it starts a new row at y = rowHeight + 16.
            if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Width comes from the spec as given. Height is the last row's bottom plus padding, so
        // with no children it is only the padding.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The same wrap rule as onMeasure, applied to the laid-out width instead of the spec
            // width.
            if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
