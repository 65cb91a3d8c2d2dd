/*
 * Checks that a ScrollableLayout holding a 200-pixel header view above a RecyclerView first
 * scrolls the header out of view, then scrolls the list, and brings the header back only once the
 * list is at its top. The layout is built inside a Robolectric activity. The list is registered as
 * the helper's current scrollable container, and the layout is laid out at 480x600. Finger drags
 * are then fed through dispatchTouchEvent by drag and send.
 */
package com.scrollablelayout;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollableLayoutTest {

    @Test
    public void headerScrollsAwayBeforeTheListAndComesBackAtItsTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollableLayout layout = new ScrollableLayout(activity);
        // The header is a fixed 200 px high, which is exactly the scrollY the layout must reach
        // after the upward drag.
        layout.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // 50 rows of 100 px give 5000 px of content, far more than the 600 px shown, so the list
        // has room to scroll.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 50;
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
            public View getScrollableView() {
                return list;
            }
        });
        activity.setContentView(layout, new ViewGroup.LayoutParams(480, 600));
        // Runs the queued layout pass, so the heights checked next are real.
        shadowOf(Looper.getMainLooper()).idle();
        // The list gets the whole 600 px because of its zero height and weight 1, so it fills the
        // layout once the header has scrolled away.
        assertEquals(600, list.getHeight());

        // A 400 px upward drag: the first 200 px take the header away and the rest scrolls the
        // list, so scrollY stops at 200.
        drag(layout, 500, 100);
        assertEquals(200, layout.getScrollY());
        assertTrue(list.canScrollVertically(-1));

        drag(layout, 100, 580);
        assertFalse(list.canScrollVertically(-1));
        assertEquals(0, layout.getScrollY());
    }

    /**
     * The drag moves in ten equal 100 ms steps. From 500 to 100 each step is 40 px (460, 420, …
     * 100). The end point is then repeated 500 ms later, so the gesture ends with a still finger
     * before ACTION_UP.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        send(view, MotionEvent.ACTION_DOWN, t, fromY);
        for (int i = 1; i <= 10; i++) {
            t += 100;
            send(view, MotionEvent.ACTION_MOVE, t, fromY + (toY - fromY) * i / 10);
        }
        t += 500;
        send(view, MotionEvent.ACTION_MOVE, t, toY);
        send(view, MotionEvent.ACTION_UP, t, toY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(View view, int action, long time, float y) {
        // x stays at 240, the middle of the 480-wide layout. Each event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(time, time, action, 240, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
