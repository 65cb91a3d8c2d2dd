/*
 * Adapter base that appends one footer row after the subclass's real items while shouldShowFooter
 * returns true. The footer shows a progress bar with a "load more" hint, or a bottom-reached
 * message, depending on loadMoreEnabled. Real view types are shifted up by TYPE_OFFSET in
 * getItemViewType and shifted back before onCreateRealViewHolder. Binding first runs the inherited
 * entry animation, then routes to the footer or the real binder.
 */
package com.torneren.V3.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneren.V3.R;

/**
 * 加载更多
 * 通过设置loadMoreEnabled 来动态显示样式
 */
public abstract class LoadMoreAdapter extends AnimatedAdapter {

	/**
	 * Added to each subclass view type: for example, real type 0 is reported as 2 and mapped back
	 * to 0 when its holder is created.
	 */
	private static final int TYPE_OFFSET = 2;

	private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE;

	private boolean loadMoreEnabled = false;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == FOOTER_VIEW_TYPE) {
			return createFooterViewHolder(parent, viewType);
		}

		return onCreateRealViewHolder(parent, viewType - TYPE_OFFSET);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// The footer is the single extra position at index getRealItemCount, and exists only while
		// shouldShowFooter is true. Checking the holder's type as well keeps real rows on the real
		// binder.
		if (position == getRealItemCount() && holder.getItemViewType() == FOOTER_VIEW_TYPE) {
			bindFooterViewHolder(holder, position);
		} else {
			onBindRealViewHolder(holder, position);
		}
	}

	@Override
	public int getItemCount() {
		// For example, 10 real items with the footer shown give 11 rows, with the footer at
		// position 10.
		int itemCount = getRealItemCount();
		if (shouldShowFooter()) {
			return itemCount + 1;
		} else {
			return itemCount;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (position == getRealItemCount() && shouldShowFooter()) {
			return FOOTER_VIEW_TYPE;
		}
		return getRealItemViewType(position) + TYPE_OFFSET;
	}

	public abstract int getRealItemViewType(int position);

	public abstract int getRealItemCount();

	public abstract RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position);

	public abstract boolean shouldShowFooter();

	/**
	 * Read only when the footer is bound; setting it does not rebind, so the footer changes on its
	 * next bind.
	 */
	public void setLoadMoreEnabled(boolean loadMoreEnabled) {
		this.loadMoreEnabled = loadMoreEnabled;
	}

	public boolean isLoadMoreEnabled() {
		return loadMoreEnabled;
	}

	public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.refresh_listview_footer, parent, false);
		return new FooterViewHolder(view);
	}

	public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
		FooterViewHolder vh = (FooterViewHolder) holder;
		if (isLoadMoreEnabled()) {
			vh.progressBar.setVisibility(View.VISIBLE);
			vh.hintView.setText("加载更多");
		} else {
			vh.progressBar.setVisibility(View.GONE);
			vh.hintView.setText("已到底部");
		}
	}

	private static class FooterViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;
		public TextView hintView;

		public FooterViewHolder(View itemView) {
			super(itemView);
			progressBar = (ProgressBar) itemView.findViewById(R.id.refresh_listview_footer_progressbar);
			hintView = (TextView) itemView.findViewById(R.id.refresh_listview_footer_hint_textview);
		}
	}
}
