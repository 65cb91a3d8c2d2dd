package com.torneren.V3.social.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder of a post's media in a list row (cover, photo count, video stamp): as high as it is wide.
 */
public class SocialContainer extends FrameLayout {

    public SocialContainer(Context context) {
        super(context);
    }

    public SocialContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
