/*
 * Static helpers that run property animations on views. shrinkToCorner and bounce store their
 * AnimatorSet in one shared static field. shrinkToCorner and cancelRunning cancel that set only
 * while it is started. startBlink and rotateToggle build their own animators and never touch the
 * field. shrinkToCorner shrinks the view and moves it toward a corner in two timed phases, then
 * resets and hides it.
 */
package com.torneren.V3.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.torneren.V3.util.DeviceInfoUtils;

public class ViewAnimations {

    public static final int DURATION_MEDIUM = 500;
    public static final int DELAY_LONG = 2500;
    public static final int DURATION_DEFAULT = 500;
    /**
     * Last set started by shrinkToCorner or bounce. It is set back to null by cancelRunning, and
     * by shrinkToCorner's end handler while it still points at that set.
     */
    private static AnimatorSet animatorSet;

    public static void cancelRunning() {
        if (animatorSet != null && animatorSet.isStarted()) {
            // Listeners are removed before cancelling, so no cancel or end handler runs and the
            // view is left as it is at that moment.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    public static void shrinkToCorner(final View view, int leftMargin) {
        // Here the old set is cancelled with its listeners still attached. Its cancel handling
        // therefore resets the view it was animating.
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
        }

        view.invalidate();

        int screenWidth = DeviceInfoUtils.getScreenWidth(view.getContext());

        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        // The final size is this fraction of the measured size. For example, width 900 gives
        // endWidth 200, and height 900 gives endHeight 700 and endY 350.
        float endWidth = 0.222222222f * width;
        float endHeight = 0.777777777f * height;

        // startX and endX lie half a shrunk width either side of the screen centre, shifted left
        // by leftMargin. For example, screen 1080, endWidth 200 and margin 0 give 440 and 640.
        float startX = (screenWidth - endWidth) / 2 - leftMargin;
        float endX = (screenWidth + endWidth) / 2 - leftMargin;
        float startY = 0;
        float endY = endHeight / 2;

        ObjectAnimator toCornerX = ObjectAnimator.ofFloat(view, "translationX", startX, endX).setDuration(DURATION_DEFAULT);
        ObjectAnimator toCornerY = ObjectAnimator.ofFloat(view, "translationY", startY, endY).setDuration(DURATION_DEFAULT);
        // The view becomes clickable when the vertical move ends at 500 ms, while it waits in its
        // shrunk spot. The set's end handler later makes it unclickable again.
        toCornerY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The delay is 2500 + 500 = 3000 ms. The first phase (shrink, move to startX, drop by
        // endY) plays over the first 500 ms, and the slide to endX starts only after the pause.
        toCornerX.setStartDelay(DELAY_LONG + DURATION_MEDIUM);

        animatorSet = new AnimatorSet();
        // All five animators start together, and only the delay on toCornerX splits the run into
        // two phases. Two of them drive translationX: the first ends at startX, and the second
        // starts from startX.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.222222222f).setDuration(DURATION_DEFAULT),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.222222222f).setDuration(DURATION_DEFAULT),
                ObjectAnimator.ofFloat(view, "translationX", 0f, startX).setDuration(DURATION_DEFAULT), toCornerY,
                toCornerX
        );

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setClickable(false);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On finish the scale and translation go back to their defaults and the view is
                // hidden, so it is not left drawn in the corner.
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setVisibility(View.INVISIBLE);
                view.setClickable(false);
                animation.removeAllListeners();
                // The field is cleared only if it still holds this set, so a newer set stored
                // since then is kept.
                if (animatorSet == animation) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setVisibility(View.INVISIBLE);
                view.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    public static void bounce(final View view) {
        // The shared field is replaced without cancelling whatever it held, so cancelRunning
        // reaches only this set from now on.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.5f, 1.0f).setDuration(DURATION_DEFAULT),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.5f, 1.0f).setDuration(DURATION_DEFAULT)
        );

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    public static void startBlink(final View view) {
        if (view == null) {
            return;
        }

        // Alpha goes from 1 to 0 and back without end. The animator is held only in this local
        // variable, so cancelRunning does not reach it.
        ObjectAnimator in = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0f).setDuration(DURATION_DEFAULT);
        in.setRepeatCount(ObjectAnimator.INFINITE);
        in.setRepeatMode(ObjectAnimator.REVERSE);

        in.start();
    }

    public static void rotateToggle(final View view, boolean isOpen) {
        if (view == null) {
            return;
        }
        int start, end;
        // Open turns from 0 to 90 degrees, closed from 90 back to 0. Because the start value is
        // fixed, the view jumps to it first.
        if (isOpen) {
            start = 0;
            end = start + 90;
        } else {
            start = 90;
            end = start - 90;
        }

        // Drops any view Animation still attached before the rotation runs. The local animatorSet
        // below is a separate ObjectAnimator and leaves the static field unchanged.
        view.clearAnimation();
        ObjectAnimator animatorSet = ObjectAnimator.ofFloat(view, "rotation", start, end).setDuration(200);

        animatorSet.start();
    }
}
