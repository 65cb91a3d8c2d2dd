/*
 * Footer view for RefreshListView that inflates its layout and shows a hint text, plus a progress
 * bar while loading. The inner content view's bottom margin serves as the pull distance: the list
 * stretches and springs it through setBottomMargin and getBottomMargin. expand and collapse toggle
 * the content height between wrap-content and zero.
 */
package com.torneren.V3.widget.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.R;

public class RefreshListViewFooter extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	public final static int STATE_NO_DATA = 3;

	private Context context;

	private View contentView;
	private View progressView;
	private TextView hintView;

	public RefreshListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public RefreshListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Progress is hidden first and shown again only for STATE_LOADING. Any state other than ready,
	 * loading or no-data falls to the normal hint.
	 */
	public void setState(int state) {
		progressView.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			hintView.setText(R.string.refresh_listview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			progressView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.refresh_listview_header_hint_loading);
		} else {
			if (state == STATE_NO_DATA) {
				hintView.setText(R.string.refresh_listview_footer_hint_nodata);
			} else {
				hintView.setText(R.string.refresh_listview_footer_hint_normal);
			}
		}
	}

	public void setBottomMargin(int height) {
		// Negative heights are dropped rather than clamped, so the previous margin stays in place.
		if (height < 0)
			return;
		// LayoutParams here is LinearLayout.LayoutParams, so the content view's parent in the
		// inflated layout must be a LinearLayout for this cast to hold.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	public void hideProgress() {
		progressView.setVisibility(View.INVISIBLE);
	}

	public void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}

	public void collapse() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public void expand() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflated without a parent, so layout params are set after adding, making it full width
		// with wrap-content height.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.refresh_listview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentView = moreView.findViewById(R.id.refresh_listview_footer_content);
		progressView = moreView.findViewById(R.id.refresh_listview_footer_progressbar);
		hintView = (TextView) moreView.findViewById(R.id.refresh_listview_footer_hint_textview);
	}
}
