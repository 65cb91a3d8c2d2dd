package com.torneren.V3.social.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneren.V3.R;

/**
 * Footer of a paged list: a spinner and a tip while the next page loads, otherwise the tip of the
 * last result (load more, all loaded, empty). Only the loading state is busy.
 */
public class ListLoadFooter extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView tipView;
    private boolean loading;
    private boolean empty;

    public ListLoadFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        tipView = new TextView(context);
        addView(progressBar);
        addView(tipView);
        reset();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Whether the last result shown is the empty (or failed) one.
     */
    public boolean isLoadEmpty() {
        return empty;
    }

    /**
     * Ends the busy state, keeping the tip shown.
     */
    public void complete() {
        loading = false;
        progressBar.setVisibility(View.GONE);
    }

    public void reset() {
        show(false, "");
    }

    public void showLoadingTip(int resId) {
        show(true, getResources().getString(resId));
    }

    public void showLoadMore() {
        show(false, getResources().getString(R.string.list_load_more));
    }

    public void showAllLoadedTip(int resId) {
        show(false, getResources().getString(resId));
    }

    public void showEmptyTip(int resId) {
        show(false, getResources().getString(resId));
        empty = true;
    }

    private void show(boolean busy, String tip) {
        loading = busy;
        empty = false;
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        tipView.setText(tip);
    }
}
