/*
 * A popup menu offering three file-filter items and a bottom button, built from one inflated
 * layout. The bottom button closes the popup. The caller hands a single click listener to
 * setItemClickListener, and that listener is shared by all three items.
 */
package com.torneren.V3.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;

public class MediaOperationWindow extends PopupWindow {

	private View allItem;

	private View wonderfulItem;

	private View warnItem;

	public MediaOperationWindow(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		View layout = View.inflate(context, R.layout.view_media_more_operation, null);

		allItem = ViewUtil.findView(layout, R.id.item_file_all);
		wonderfulItem = ViewUtil.findView(layout, R.id.item_file_wonderful);
		warnItem = ViewUtil.findView(layout, R.id.item_file_warn);

		ViewUtil.setClickListener(layout, R.id.bottom_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with the focusable and outside-touchable flags set below, a background drawable
		// lets a touch outside the popup or the back key dismiss it.
		setBackgroundDrawable(new ColorDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.style_scale_window_animation);
	}

	/**
	 * Call this after construction. One listener serves all three items, so it has to tell them
	 * apart by the clicked view's id.
	 */
	public void setItemClickListener(View.OnClickListener clickListener) {
		allItem.setOnClickListener(clickListener);
		wonderfulItem.setOnClickListener(clickListener);
		warnItem.setOnClickListener(clickListener);
	}
}
