// Stand-in for crystal range seekbar's OnRangeSeekbarChangeListener (not served here): the
// selected range while it changes.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
