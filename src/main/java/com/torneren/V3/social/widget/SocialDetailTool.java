package com.torneren.V3.social.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.R;

/**
 * Action row of a post's detail: how often it was viewed, and like, comment and share buttons.
 */
public class SocialDetailTool extends LinearLayout {

    private final TextView likeView;

    public SocialDetailTool(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_social_detail_tool, this, true);
        likeView = (TextView) findViewById(R.id.click_like);
    }

    public void setData(boolean liked, int viewCount) {
        likeView.setSelected(liked);
        ((TextView) findViewById(R.id.count_browse)).setText(String.valueOf(viewCount));
    }

    /**
     * The like, comment and share buttons report to this listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        likeView.setOnClickListener(listener);
        findViewById(R.id.click_comment).setOnClickListener(listener);
        findViewById(R.id.click_share).setOnClickListener(listener);
    }
}
