/*
 * Bottom control bar for video playback, holding current and total time labels, a seek bar and a
 * play button. It inflates its layout into itself and exposes setters that forward values to those
 * child views. Callers drive it from the player: times come in as seconds and are formatted for
 * display, and click and seek listeners are handed straight to the children.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.ViewUtil;

/**
 * Video play bottom
 */
public class VideoBottomView extends LinearLayout {

    private TextView currentTimeView, totalTimeView;
    private AppCompatSeekBar progressBar;
    private ImageView playButton;

    public VideoBottomView(Context context) {
        this(context, null);
    }

    public VideoBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View bottomView = View.inflate(context, R.layout.view_video_bottom_layout, this);
        currentTimeView = ViewUtil.findView(bottomView, R.id.tv_current_time);
        totalTimeView = ViewUtil.findView(bottomView, R.id.tv_total_time);
        progressBar = ViewUtil.findView(bottomView, R.id.seebar_video_progress);
        playButton = ViewUtil.findView(bottomView, R.id.iv_video_status);
        // The play button starts at image level 1, and the time labels at 0 and 10 seconds, until
        // setCurrentTime and setTotalTime replace them.
        playButton.setImageLevel(1);
        currentTimeView.setText(FormatUtil.formatHms(0L));
        totalTimeView.setText(FormatUtil.formatHms(10L));
    }

    public void setCurrentTime(long seconds) {
        currentTimeView.setText(FormatUtil.formatHms(seconds));
    }

    public void setTotalTime(long seconds) {
        totalTimeView.setText(FormatUtil.formatHms(seconds));
        // Setting the total time also sets the secondary progress to 100.
        progressBar.setSecondaryProgress(100);
    }

    public void setProgress(int value) {
        progressBar.setProgress(value);
    }

    public void setSecondaryProgress(int value) {
        progressBar.setSecondaryProgress(value);
    }

    public void setPlayStatus(int status) {
        // The status value is used as the image level, which selects what the button's drawable
        // shows.
        playButton.setImageLevel(status);
    }

    public void setPlayClickListener(OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    public void setSeekbarChangedListener(SeekBar.OnSeekBarChangeListener listener) {
        progressBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Enables or disables the play button.
     */
    public void setPlayBtnEnable(boolean enable) {
        playButton.setEnabled(enable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the bar itself, so taps on its empty areas do not pass
        // through to views or parents behind it.
        return true;
    }
}
