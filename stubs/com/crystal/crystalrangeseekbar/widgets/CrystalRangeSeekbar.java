// Stand-in for crystal range seekbar's CrystalRangeSeekbar (not served here): a bar with two
// thumbs over [min, max]. Dragging a thumb reports the selected range (as Long values) while it
// moves and again when it is let go; the thumbs stay at least `gap` percent of the range apart.
// Setters take effect on apply().
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float minValue = 0;
    private float maxValue = 100;
    private float selectedMin = 0;
    private float selectedMax = 100;
    private float gap;
    private int pressedThumb;
    private int barColor = Color.GRAY;
    private int barHighlightColor = Color.WHITE;
    private int thumbColor = Color.WHITE;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Unlike the library, where value setters only store the value until apply() is called, each
     * value setter here calls apply() at once. So every call clamps the selection against the
     * current range and gap.
     */
    public CrystalRangeSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return apply();
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return apply();
    }

    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        selectedMin = minStartValue;
        return apply();
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        selectedMax = maxStartValue;
        return apply();
    }

    /** The least distance between the thumbs, in percent of the range. */
    public CrystalRangeSeekbar setGap(float gap) {
        this.gap = gap;
        return apply();
    }

    public CrystalRangeSeekbar setBarColor(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public CrystalRangeSeekbar setBarHighlightColor(int barHighlightColor) {
        this.barHighlightColor = barHighlightColor;
        return this;
    }

    public CrystalRangeSeekbar setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        return this;
    }

    /** Keeps the selection inside the range and the thumbs the gap apart, and redraws. */
    public CrystalRangeSeekbar apply() {
        selectedMax = Math.max(minValue, Math.min(selectedMax, maxValue));
        selectedMin = Math.max(minValue, Math.min(selectedMin, selectedMax - gapValue()));
        invalidate();
        return this;
    }

    private float gapValue() {
        return (maxValue - minValue) * gap / 100f;
    }

    public Number getSelectedMinValue() {
        return (long) Math.round(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return (long) Math.round(selectedMax);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        if (listener != null) {
            listener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private float usableWidth() {
        return Math.max(1, getWidth() - 2 * thumbRadius);
    }

    private float valueToX(float value) {
        float range = maxValue - minValue;
        return thumbRadius + (range <= 0 ? 0 : usableWidth() * (value - minValue) / range);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float fraction = Math.max(0, Math.min(1, (event.getX() - thumbRadius) / usableWidth()));
        float value = minValue + (maxValue - minValue) * fraction;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(event.getX() - valueToX(selectedMin));
                float toRight = Math.abs(event.getX() - valueToX(selectedMax));
                pressedThumb = toLeft < toRight || (toLeft == toRight && value < selectedMin) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == 1) {
                    selectedMin = Math.min(value, selectedMax - gapValue());
                } else if (pressedThumb == 2) {
                    selectedMax = Math.min(maxValue, Math.max(value, selectedMin + gapValue()));
                }
                invalidate();
                if (changeListener != null) {
                    changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0 && finalValueListener != null) {
                    finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                pressedThumb = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float left = valueToX(selectedMin);
        float right = valueToX(selectedMax);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(barColor);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(barHighlightColor);
        canvas.drawLine(left, cy, right, cy, paint);
        paint.setColor(thumbColor);
        canvas.drawCircle(left, cy, thumbRadius, paint);
        canvas.drawCircle(right, cy, thumbRadius, paint);
    }
}
