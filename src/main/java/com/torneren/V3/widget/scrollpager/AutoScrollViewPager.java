/*
 * Advances a ViewPager on a timer. A runnable posted on a main-looper handler moves one page
 * forward, wrapping to 0, and then posts itself again for as long as autoScroll holds.
 * startAutoScroll and stopAutoScroll flip that flag and add or remove the pending post. Touch
 * handling calls them to pause on a press and resume on release or cancel, and it reports a tap
 * when the finger moved less than the touch slop. setScrollFactgor uses reflection to swap the
 * pager's internal scroller so each page animation is stretched.
 */
package com.torneren.V3.widget.scrollpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every interval while auto-scroll is on, wrapping to the
 * first page after the last. A touch pauses it; a tap (no drag) reports the page clicked.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds between moves; setInterval affects only later posts, so a move already
     * pending keeps the old delay.
     */
    private long interval = 3000;
    private boolean autoScroll;
    private boolean pausedByTouch;
    private OnPageClickListener pageClickListener;
    private float downX;
    private float downY;
    private final int touchSlop;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (autoScroll && adapter != null && adapter.getCount() > 1) {
                // Wraps around: with 4 pages, page 3 goes to (3 + 1) % 4 = 0. With one page or no
                // adapter nothing moves, but the timer keeps running.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reschedules even when no move happened, so pages added later start paging without
            // another start call.
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Slows the page change animation by this factor.
     */
    public void setScrollFactgor(final int factor) {
        try {
            // Replaces ViewPager's private mScroller with one that uses the same static
            // interpolator; if either field is missing, the exception is printed and the default
            // animation stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            field.set(this, new Scroller(getContext(), (Interpolator) interpolatorField.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // With factor 3, a 200 ms page change takes 600 ms.
                    super.startScroll(startX, startY, dx, dy, duration * factor);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
    }

    public void startAutoScroll() {
        autoScroll = true;
        schedule();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(next);
    }

    private void schedule() {
        // Removing first keeps at most one post pending, so repeated starts don't stack up extra
        // moves.
        handler.removeCallbacks(next);
        if (autoScroll) {
            handler.postDelayed(next, interval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (autoScroll) {
                    // The flag is set before stopAutoScroll clears autoScroll, so the release can
                    // tell a pause caused by touch from a stop that was never running.
                    pausedByTouch = true;
                    stopAutoScroll();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a release within the touch slop of the press point on both axes; with a
                // slop of 8 px, a 5 px drift still reports the current page.
                if (pageClickListener != null && Math.abs(ev.getX() - downX) < touchSlop
                        && Math.abs(ev.getY() - downY) < touchSlop) {
                    pageClickListener.onPageClick(this, getCurrentItem());
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (pausedByTouch) {
                    pausedByTouch = false;
                    startAutoScroll();
                }
                break;
            default:
                break;
        }
        // Every event still reaches the pager, so dragging pages normally while the timer is
        // paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending post so it can't run on a detached view; autoScroll keeps its value,
        // but nothing restarts the timer until startAutoScroll is called again.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
