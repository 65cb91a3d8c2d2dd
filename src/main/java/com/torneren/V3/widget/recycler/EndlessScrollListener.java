/*
 * Scroll listener that calls onLoadMore when scrolling comes to rest with the last item of its
 * LinearLayoutManager fully visible, but only if the most recent scroll step moved forward.
 * onScrolled records the direction, and onScrollStateChanged reads it on the idle transition.
 */
package com.torneren.V3.widget.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = "EndlessScrollListener";

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                && layoutManager.findLastCompletelyVisibleItemPosition()
                == layoutManager.getItemCount() - 1) {
            if (scrollingDown) {
                onLoadMore();
            }
        }
    }

    /**
     * Overwritten on every onScrolled call: a positive dx or dy counts as forward, so a final zero
     * or backward step clears it.
     */
    boolean scrollingDown = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (dx > 0 || dy > 0){
            scrollingDown = true;
        }else{
            scrollingDown = false;
        }

    }

    public abstract void onLoadMore();
}
