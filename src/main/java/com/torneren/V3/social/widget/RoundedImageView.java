/*
 * Draws the image clipped to a rounded rectangle with 4 dp corners. If a border colour is set, it
 * then strokes a 2 dp outline on the same rectangle. The bounds rectangle and clip path are
 * rebuilt on each draw but the objects are reused.
 */
package com.torneren.V3.social.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners and an optional border (colour 0: none).
 */
public class RoundedImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float radius;
    private int borderColor;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes scale with screen density: at density 2.0 the corners are 8 px and the border 4 px
        // wide.
        radius = 4 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore confine the clip to the image drawing, so the clip is already removed
        // when the border is stroked.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // Colour 0 is fully transparent and means no border, so setBorderColor(0) turns the border
        // off.
        if (borderColor != 0) {
            borderPaint.setColor(borderColor);
            canvas.drawRoundRect(bounds, radius, radius, borderPaint);
        }
    }
}
