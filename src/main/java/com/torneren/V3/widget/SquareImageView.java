/*
 * Image view forced into a square whose side is the width chosen by the normal measurement.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Square
 */
public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // After super has measured, the height is replaced by the measured width, so a 120 px wide
        // result becomes 120x120 whatever the height spec asked for.
        int desired = getMeasuredWidth();
        setMeasuredDimension(desired, desired);
    }
}
