/*
 * Top bar for video playback, with back, download, share and delete icons and a title, inflated
 * into this layout. The hide methods set icon visibility to suit each screen, and a single click
 * listener is shared by all four icons.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;

/**
 * Video play top
 */
public class VideoTopView extends LinearLayout {

    private ImageView backView;
    private ImageView downloadView;
    private ImageView shareView;
    private ImageView deleteView;
    private TextView titleView;

    public VideoTopView(Context context) {
        this(context, null);
    }

    public VideoTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View topView = View.inflate(context, R.layout.view_video_top_layout, this);
        backView = ViewUtil.findView(topView, R.id.iv_back_view);
        downloadView = ViewUtil.findView(topView, R.id.iv_download_view);
        shareView = ViewUtil.findView(topView, R.id.iv_share_view);
        deleteView = ViewUtil.findView(topView, R.id.iv_delete_view);
        titleView = ViewUtil.findView(topView, R.id.tv_top_title);
    }

    public void setViewTitle(String title) {
        titleView.setText(title);
    }

    public void hideDeleteAndShare() {
        deleteView.setVisibility(GONE);
        shareView.setVisibility(GONE);
    }

    public void hideDownload() {
        downloadView.setVisibility(GONE);
    }

    public void hideShare() { shareView.setVisibility(GONE); }

    public void hideDownloadAndShare() {
        downloadView.setVisibility(GONE);
        shareView.setVisibility(GONE);
    }

    public void hideAllActions() {
        // Download becomes INVISIBLE rather than GONE, so it still takes up its space in the row,
        // while share and delete are removed from the layout.
        downloadView.setVisibility(INVISIBLE);
        shareView.setVisibility(GONE);
        deleteView.setVisibility(GONE);
    }

    public void setViewsClickListener(OnClickListener listener) {
        // One listener serves all four icons, so it must tell them apart by view id; the title
        // gets no listener.
        backView.setOnClickListener(listener);
        downloadView.setOnClickListener(listener);
        shareView.setOnClickListener(listener);
        deleteView.setOnClickListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the bar, so taps on it do not fall through to whatever
        // is behind it.
        return true;
    }
}
