/*
 * Base adapter that plays a push-from-bottom animation on an item view only when it is bound at a
 * position higher than any animated before, so each row animates on its first forward appearance;
 * subclasses supply item creation and counting.
 */
package com.torneren.V3.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torneren.V3.R;

/**
 * 动画列表
 * 子项通过上拉出现
 */
public abstract class AnimatedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        animateItem(holder.itemView, position);
    }

    /**
     * Highest position animated so far. It starts at -1 so position 0 animates, and nothing here
     * resets it, so scrolling back up replays nothing.
     */
    private int lastAnimatedPosition = -1;

    private void animateItem(View v, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.push_bottom_in);
            v.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }
}
