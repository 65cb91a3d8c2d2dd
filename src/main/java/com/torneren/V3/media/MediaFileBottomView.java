/*
 * Horizontal bottom bar inflated from a layout, with left and right image buttons and a centre
 * label. The owner sets the left icon, the centre text as a count or a string, and one click
 * listener shared by both buttons, which tells them apart by view id.
 */
package com.torneren.V3.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;

public class MediaFileBottomView extends LinearLayout {

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView centerText;

    public MediaFileBottomView(Context context) {
        // Each constructor chains to the three-argument one, so initView runs exactly once
        // whichever constructor inflation uses.
        this(context, null);
    }

    public MediaFileBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaFileBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the children here. This must happen before the
        // findView calls below.
        View.inflate(context, R.layout.view_media_file_bottom, this);
        setBackgroundResource(R.color.torneren_drak_gray);
        leftButton = ViewUtil.findView(this, R.id.bottom_left_button);
        rightButton = ViewUtil.findView(this, R.id.bottom_right_button);
        centerText = ViewUtil.findView(this, R.id.bottom_center_text);
        setOrientation(HORIZONTAL);
    }

    public void setLeftBottomResource(int resId) {
        leftButton.setImageResource(resId);
    }

    public void setCenterText(int count) {
        // The count fills the format argument of the selected-count string resource.
        centerText.setText(getResources().getString(R.string.media_has_select_count, count));
    }

    public void setCenterText(String text) {
        centerText.setText(text);
    }

    /**
     * Both buttons share one listener. MediaFileListActivity tells them apart by the ids
     * bottom_left_button and bottom_right_button.
     */
    public void setButtonClickListener(OnClickListener listener){
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
    }

}
