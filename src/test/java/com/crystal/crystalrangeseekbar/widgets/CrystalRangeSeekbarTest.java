/*
 * Drives a CrystalRangeSeekbar under Robolectric with hand-built touch events and checks what its
 * two listeners report. The start thumb is dragged a quarter of the way along the track, then to
 * the far end, where the minimum gap stops it.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrystalRangeSeekbarTest {

    @Test
    public void draggingTheStartThumbReportsTheRangeAndKeepsTheGap() {
        CrystalRangeSeekbar bar = new CrystalRangeSeekbar(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        // As the video editor sets it up: 60 s, the whole clip selected, at least one second.
        bar.setMaxValue(60000);
        bar.setMaxStartValue(60000);
        // The asserted 59000 shows that the gap counts as a percentage of the range: 100000 /
        // 60000 ≈ 1.667 %, and 1.667 % of 60000 is 1000.
        bar.setGap(100000f / 60000);
        float r = 12 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // Adding 2r leaves 1000 px between x = r and x = width - r to cover 0..60000, as the
        // assertions require: a 250 px move gives 250 / 1000 × 60000 = 15000.
        int width = (int) (1000 + 2 * r);
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, 50);

        final long[] changed = new long[2];
        final long[] finalValue = new long[2];
        bar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            public void valueChanged(Number minValue, Number maxValue) {
                // These casts fail the test unless the bar reports Long values.
                changed[0] = (long) minValue;
                changed[1] = (long) maxValue;
            }
        });
        bar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            public void finalValue(Number minValue, Number maxValue) {
                finalValue[0] = (long) minValue;
                finalValue[1] = (long) maxValue;
            }
        });

        // The press at x = r lands on the start thumb, which sits at value 0.
        touch(bar, MotionEvent.ACTION_DOWN, r);
        touch(bar, MotionEvent.ACTION_MOVE, r + 250);
        assertEquals(15000, changed[0]);
        assertEquals(60000, changed[1]);

        // The right edge would mean 60000, but the start value stops 1000 below the end value of
        // 60000.
        touch(bar, MotionEvent.ACTION_MOVE, width);
        touch(bar, MotionEvent.ACTION_UP, width);
        assertEquals(59000, finalValue[0]);
        assertEquals(60000, finalValue[1]);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y = 25 is the vertical middle of the 50 px bar; the event goes straight to onTouchEvent
        // and is recycled afterwards.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 25, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
