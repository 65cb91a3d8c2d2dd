package com.torneren.V3.social.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

/**
 * Range bar choosing the start and end of a video clip, in milliseconds.
 */
public class VideoClipView extends CrystalRangeSeekbar {

    public VideoClipView(Context context) {
        super(context);
    }

    public VideoClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
