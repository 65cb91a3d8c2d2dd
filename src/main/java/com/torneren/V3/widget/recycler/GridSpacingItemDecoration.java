/*
 * Item decoration that adds spacing around items according to one of seven spacing types chosen at
 * construction. Positions below headerCount get no spacing for the top, bottom and grid types.
 * Grid spacing splits the spacing across the spans of a GridLayoutManager or
 * StaggeredGridLayoutManager so every column keeps the same total inset, and falls back to spacing
 * on every side for other layout managers. setReverse switches the grid layout between inner-only
 * gaps and full outer margins.
 */
package com.torneren.V3.widget.recycler;

import android.graphics.Rect;
import android.support.annotation.IntDef;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 方格间距
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 左间距
     */
    public static final int TYPE_LEFT = 0x01;
    /**
     * 上间距
     */
    public static final int TYPE_TOP = 0x02;
    /**
     * 右间距
     */
    public static final int TYPE_RIGHT = 0x03;
    /**
     * 下间距
     */
    public static final int TYPE_BOTTOM = 0x04;
    /**
     * 左右间距
     */
    public static final int TYPE_LEFT_RIGHT = 0x05;
    /**
     * 上下间距
     */
    public static final int TYPE_TOP_BOTTOM = 0x06;
    /**
     * 四个方向都有间距
     */
    public static final int TYPE_GRID = 0x07;

    /**
     * Source-only annotation that lets lint check the constructor's spacingType argument against
     * the seven constants.
     */
    @IntDef({
            TYPE_BOTTOM,
            TYPE_GRID,
            TYPE_LEFT,
            TYPE_LEFT_RIGHT,
            TYPE_RIGHT,
            TYPE_TOP,
            TYPE_TOP_BOTTOM
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SpacingType {
    }

    private int spacing;
    private int spacingType;

    /**
     * Adapter positions below this count are treated as headers. It is read on every offset query,
     * so a change takes effect on the next layout pass.
     */
    private int headerCount = 0;
    /**
     * When true, grid spacing gives the outer edges full spacing, the first row a top margin and
     * every item a bottom margin; when false, outer edges get none and only rows after the first
     * get a top margin.
     */
    private boolean reverse;

    public GridSpacingItemDecoration(int spacing, @SpacingType int spacingType) {
        this.spacing = spacing;
        this.spacingType = spacingType;
    }

    /**
     * 设置列表头个数
     *
     * @param headerCount 头布局个数
     */
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (spacingType) {
            case TYPE_LEFT:
                outRect.left = spacing;
                break;

            case TYPE_TOP:
                if (!isHeader(view, parent)) {
                    outRect.top = spacing;
                }
                break;

            case TYPE_RIGHT:
                outRect.right = spacing;
                break;

            case TYPE_BOTTOM:
                if (!isHeader(view, parent)) {
                    outRect.bottom = spacing;
                }
                break;

            case TYPE_LEFT_RIGHT:
                outRect.left = outRect.right = spacing;
                break;

            case TYPE_TOP_BOTTOM:
                outRect.top = outRect.bottom = spacing;
                break;
            case TYPE_GRID:
                if (!isHeader(view, parent)) {
                    // The adapter position includes any headers, so the headers also shift each
                    // item's column index in applyGridSpacing.
                    applySpacing(parent.getLayoutManager(), parent.getChildAdapterPosition(view), outRect);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否是列表头
     *
     * @param v      目标
     * @param parent 容器
     */
    private boolean isHeader(View v, RecyclerView parent) {
        return parent.getChildAdapterPosition(v) < headerCount;
    }

    private void applySpacing(RecyclerView.LayoutManager lm, int position, Rect outRect) {
        if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) lm;
            applyGridSpacing(outRect, sglm.getSpanCount(), position);
        } else if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            applyGridSpacing(outRect, glm.getSpanCount(), position);
        } else {
            outRect.left = spacing;
            outRect.right = spacing;
            // Headers are already excluded, so position is at least headerCount, and this matches
            // only the first item after the headers. Later items rely on the bottom margin of the
            // item above.
            if (position <= headerCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }

    private void applyGridSpacing(Rect outRect, int spanCount, int spanIndex) {
        // The column index is the position modulo the span count. For example, with spacing 30 and
        // 3 spans, the default branch gives left/right values of 0/20, 10/10 and 20/0, so each
        // column loses 20 and there are no outer edges. The reverse branch gives 30/10, 20/20 and
        // 10/30, with outer edges of 30 and inner gaps of 10+20=30.
        int index = spanIndex % spanCount;
        if (reverse) {
            outRect.left = spacing - index * spacing / spanCount;
            outRect.right = (index + 1) * spacing / spanCount;
            if (spanIndex < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = index * spacing / spanCount;
            outRect.right = spacing - (index + 1) * spacing / spanCount;
            // Only positions from the second row on (spanIndex at least spanCount) get a top gap,
            // so the first row sits flush with the top.
            if (spanIndex >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
