/*
 * Each draw clips the canvas to a circle centred in the view, with a radius of half the shorter
 * side, and then lets ImageView draw the picture inside it.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to the largest circle that fits the view (avatars).
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Center crop fills the whole view, so the picture also fills the circle inside it.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The path is reused across draws, so it is emptied first; for a 100 by 60 view the circle
        // sits at (50, 30) with radius 30.
        clipPath.reset();
        clipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        // Save and restore keep the clip from affecting drawing done after this view's content.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
