/*
 * Draws a header view over the top of the grid after its children, taken from the adapter for the
 * first visible position. The header is not a child of the grid, so dispatchDraw measures, lays
 * out and draws it by hand on every frame, passing the previous header back as convertView for
 * reuse.
 */
package com.torneren.V3.widget.stickygridview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView that pins the header of the first visible item over its top edge, so the section
 * (for example the date) of the rows in view stays shown. Item positions are the adapter's own.
 */
public class StickyGridHeadersGridView extends GridView {

    private StickyHeaderAdapter headerAdapter;
    private View headerView;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only an adapter that implements StickyHeaderAdapter gets a header; the cached view is
        // dropped so a view built by the previous adapter is never handed to the new one.
        headerAdapter = adapter instanceof StickyHeaderAdapter ? (StickyHeaderAdapter) adapter : null;
        headerView = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int position = getFirstVisiblePosition();
        // An empty adapter stops here, because the first visible position 0 is not below a count
        // of 0.
        if (headerAdapter == null || getAdapter() == null || position < 0 || position >= getAdapter().getCount()) {
            return;
        }
        headerView = headerAdapter.getHeaderView(position, headerView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The width matches the padded content area exactly; the height is unspecified, so the
        // header takes its natural height.
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerView.layout(0, 0, width, headerView.getMeasuredHeight());
        canvas.save();
        // Translating by the padding puts the header at the content's top-left, over the first
        // row; save and restore undo the shift for any later drawing.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        headerView.draw(canvas);
        canvas.restore();
    }
}
