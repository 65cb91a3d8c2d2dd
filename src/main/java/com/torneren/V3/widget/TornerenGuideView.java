/*
 * Full-screen overlay with two alternative guides, both inflated from one layout. showShareGuide
 * blinks a flash view's alpha, and only when that blink ends does it reveal the share button and
 * arrow and pulse the button's scale. showFileGuide reveals its button and pulses it at once. The
 * view is its own touch listener, so any touch hides the whole overlay and is consumed, and
 * isGuideVisible then reports false.
 */
package com.torneren.V3.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;

public class TornerenGuideView extends FrameLayout implements Animator.AnimatorListener, View.OnTouchListener {

    private View shareGuideLayout;
    private View fileGuideLayout;
    private View shareFlashView;
    private View shareGuideButton;
    private View fileGuideButton;
    private View shareGuideArrow;

    public TornerenGuideView(Context context) {
        this(context, null);
    }

    public TornerenGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TornerenGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        setOnTouchListener(this);
    }

    private void initViews(Context context) {
        View contentView = inflate(context, R.layout.view_use_guide, this);

        shareGuideLayout = ViewUtil.findView(contentView, R.id.share_guide_layout);
        fileGuideLayout = ViewUtil.findView(contentView, R.id.file_guide_layout);

        shareFlashView = ViewUtil.findView(shareGuideLayout, R.id.share_flash_view);
        shareGuideArrow = ViewUtil.findView(shareGuideLayout, R.id.share_guide_arrow);
        shareGuideButton = ViewUtil.findView(shareGuideLayout, R.id.share_guide_button);

        fileGuideButton = ViewUtil.findView(fileGuideLayout, R.id.file_guide_button);
    }

    public void showShareGuide() {
        shareGuideLayout.setVisibility(View.VISIBLE);
        fileGuideLayout.setVisibility(View.GONE);
        // Keyframes 1, 0, 1, 0, 1 over 2000 ms give two fade-out and fade-in blinks. This is the
        // only animator the view adds itself to as a listener, so onAnimationEnd below refers to
        // it.
        ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(shareFlashView, "alpha", 1f, 0.f, 1f, 0f, 1f).setDuration(2000);
        flashAnimator.addListener(this);
        flashAnimator.start();
    }

    public void showFileGuide() {
        shareGuideLayout.setVisibility(View.GONE);
        fileGuideLayout.setVisibility(View.VISIBLE);
        fileGuideButton.setVisibility(View.VISIBLE);
        playScaleAnimation(fileGuideButton);
    }

    public boolean isGuideVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Hiding the root hides whichever guide is shown. Returning true keeps the touch from
        // reaching views under the overlay.
        setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Animator also calls onAnimationEnd after a cancel, so the button and arrow still appear
        // if the blink is cut short.
        shareGuideButton.setVisibility(View.VISIBLE);
        shareGuideArrow.setVisibility(View.VISIBLE);
        playScaleAnimation(shareGuideButton);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    private void playScaleAnimation(View target) {
        AnimatorSet scaleAnimator = new AnimatorSet();
        // Scale X and Y run together with the same keyframes 1, 0.7, 1, 0.7, 1 over 2000 ms, so
        // the target shrinks to 70% twice and ends at its normal size.
        scaleAnimator.playTogether(ObjectAnimator.ofFloat(target, "scaleX", 1f, .7f, 1f, .7f, 1f).setDuration(2000),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, .7f, 1f, .7f, 1f).setDuration(2000));
        scaleAnimator.start();
    }
}
