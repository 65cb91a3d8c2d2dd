/*
 * Wraps another drawable and, when enabled, paints a round dot over its top-right corner. Bounds,
 * alpha, colour filter, opacity and intrinsic size pass through to the wrapped drawable, so the
 * wrapper lays out exactly like it; the only thing this class draws itself is the dot. wrap and
 * wrapResource build wrappers, and wrap reuses one that already exists.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;

import com.torneren.V3.R;

/**
 * Add red point on drawable
 */
public class RedPointDrawable extends Drawable {

    private Drawable contentDrawable;
    private Paint dotPaint;
    private boolean showRedPoint;
    private int dotRadius, offsetY, offsetX;

    public RedPointDrawable(Context context, Drawable contentDrawable) {
        this.contentDrawable = contentDrawable;
        dotPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.RED);
        dotRadius = context.getResources().getDimensionPixelSize(R.dimen.red_point_radius_small);
    }

    /**
     * Dot colour, offset and radius take effect on the next draw; unlike setShowDot, these setters
     * do not invalidate.
     */
    public void setDotColor(int color) {
        dotPaint.setColor(color);
    }

    public void setDotOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public void setShowDot(boolean enable) {
        // Invalidates only when the flag actually changes.
        if (showRedPoint != enable) {
            showRedPoint = enable;
            invalidateSelf();
        }
    }

    public void setDotRadius(int radius) {
        this.dotRadius = radius;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        contentDrawable.draw(canvas);
        if (showRedPoint) {
            // The centre sits one radius in from the right and top edges, so before offsets the
            // dot touches both. Bounds with right 48 and top 0, radius 4 and no offset give a
            // centre of (44, 4).
            canvas.drawCircle(getBounds().right - dotRadius + offsetX, getBounds().top + dotRadius + offsetY, dotRadius, dotPaint);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Alpha reaches only the wrapped drawable; the dot keeps its own paint alpha.
        contentDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        contentDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return contentDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicHeight() {
        return contentDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return contentDrawable.getIntrinsicWidth();
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        contentDrawable.setBounds(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        contentDrawable.setBounds(left, top, right, bottom);
    }

    public static RedPointDrawable wrapResource(Context context, int drawableId) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), drawableId, null);
        return new RedPointDrawable(context, drawable);
    }

    /**
     * If drawable is RedPointDrawable,return directly.
     */
    public static RedPointDrawable wrap(Context context, Drawable drawable) {
        // Returning an existing wrapper avoids stacking a second dot layer on the same drawable.
        if (drawable instanceof RedPointDrawable) return (RedPointDrawable) drawable;
        return new RedPointDrawable(context, drawable);
    }
}
