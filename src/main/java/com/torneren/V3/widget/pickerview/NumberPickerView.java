/*
 * Wraps a platform NumberPicker, centered in a FrameLayout, and feeds it an array of strings whose
 * positions become the picker's values. refreshDisplayedValues pins the minimum at 0, so after it
 * runs, indexes and raw values coincide. The listener setters adapt the platform callbacks so they
 * pass this wrapper, and they turn the idle scroll state into a stopped call that carries the
 * index.
 */
package com.torneren.V3.widget.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

/**
 * A wheel of text values. Indexes count from the first value; the scroll listener hears when the
 * wheel stops (with the index then picked) and while it moves.
 */
public class NumberPickerView extends FrameLayout {

    public interface OnScrollListener {
        void onScrollStopped(NumberPickerView picker, int index);

        void onScrolling(NumberPickerView picker, int scrollState);
    }

    public interface OnValueChangedListener {
        void onValueChanged(NumberPickerView picker, int oldVal, int newVal);
    }

    private final NumberPicker wheel;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value changes by scrolling rather than by typing.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void refreshDisplayedValues(String[] values) {
        // The old labels are cleared first because, while they are set, the picker reads a label
        // for each value in its range, and growing the range past a shorter old array would index
        // beyond its end.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // A null or empty array leaves the range at 0..0 with no labels; three values give the
        // range 0..2.
        wheel.setMaxValue(values == null || values.length == 0 ? 0 : values.length - 1);
        wheel.setDisplayedValues(values == null || values.length == 0 ? null : values);
    }

    public void setPickedIndexRelativeToMin(int index) {
        // After refreshDisplayedValues the minimum is 0, so index 2 sets value 2.
        wheel.setValue(wheel.getMinValue() + index);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        wheel.setOnScrollListener(listener == null ? null : new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Only the idle state reports an index, taken as value minus minimum; the
                    // other scroll states go to onScrolling unchanged.
                    listener.onScrollStopped(NumberPickerView.this, view.getValue() - view.getMinValue());
                } else {
                    listener.onScrolling(NumberPickerView.this, scrollState);
                }
            }
        });
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        wheel.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                // Values are passed raw, not relative to the minimum, so they equal indexes only
                // while the minimum is 0.
                listener.onValueChanged(NumberPickerView.this, oldVal, newVal);
            }
        });
    }
}
