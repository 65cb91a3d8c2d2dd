/*
 * Draws a score from 0 to 100 as a filled disc with the number in the middle, a two-part gradient
 * ring whose sweep grows clockwise from the top, and a dot at the ring's current end. setScore and
 * setBackgroundAlpha store state and invalidate, and onDraw recomputes all geometry from the
 * current view size on each pass. animateScore cancels any earlier run, then posts a ScoreRunnable
 * that calls setScore once per step, counting up from 0 to the target.
 */
package com.torneren.V3.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GradientCircle extends View {
    private static final int TEXT_SIZE_DP = 28;
    private static final int STROKE_WIDTH_DP = 2;
    private static final int DOT_RADIUS_DP = 3;
    private static final int RING_INSET_DP = 6;
    private static final int[] HIGH_SCORE_COLORS = new int[]{0xFF00FF00, 0xFFFFFF00};
    private static final int[] LOW_SCORE_COLORS = new int[]{0xFFFF0000, 0xFFFFFF00};

    private static final int MIN_SCORE = 0;
    private static final int MAX_ALPHA = 255;
    private Paint textPaint, arcPaint, dotPaint, backgroundPaint;
    private int radius, score, backgroundAlpha;
    /**
     * Bounds of "0", "00" and "000" are measured once in the constructor, so the number is centred
     * by the size of zeros rather than of its actual digits.
     */
    private Rect oneDigitBounds;
    private Rect twoDigitBounds;
    private Rect threeDigitBounds;
    private LinearGradient highGradient, lowGradient;
    private int[] highColors = new int[2],
            lowColors = new int[2];
    private float density, scaledDensity;
    private RectF arcBounds;
    private float ringInset;
    private Runnable scoreAnimation;

    public GradientCircle(Context context) {
        this(context, null);
    }

    public GradientCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        System.arraycopy(HIGH_SCORE_COLORS, MIN_SCORE, highColors, MIN_SCORE, 2);
        System.arraycopy(LOW_SCORE_COLORS, MIN_SCORE, lowColors, MIN_SCORE, 2);

        score = MIN_SCORE;
        backgroundAlpha = MAX_ALPHA;
        oneDigitBounds = new Rect();
        twoDigitBounds = new Rect();
        threeDigitBounds = new Rect();

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);

        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Ring inset in pixels, applied twice: once to shrink the disc from the view edge, and
        // again to place the ring inside the disc.
        ringInset = RING_INSET_DP * density + 0.5f;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TEXT_SIZE_DP * scaledDensity + 0.5f);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(STROKE_WIDTH_DP * density + 0.5f);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);

        textPaint.getTextBounds("0", MIN_SCORE, 1, oneDigitBounds);
        textPaint.getTextBounds("00", MIN_SCORE, 2, twoDigitBounds);
        textPaint.getTextBounds("000", MIN_SCORE, 3, threeDigitBounds);
    }

    public void setBackgroundAlpha(float alpha) {
        // Expects a fraction, so 1.0 gives 255 and 0.5 gives 127 after the cast. onDraw applies it
        // to the disc, both arcs and the dot; the text colour stays opaque, and only the text's
        // vertical position depends on it.
        this.backgroundAlpha = (int) (alpha * MAX_ALPHA);
        invalidate();
    }

    public void setScore(int score) {
        this.score = score;
        invalidate();
    }

    /**
     * Blends from red through yellow to green: up to 50 the green channel rises, and above 50 the
     * red channel falls. For 25, green is (int)(0.5*255)=127, giving rgb(255,127,0); for 75, red
     * is 255-127=128, giving rgb(128,255,0).
     */
    private int scoreColor() {
        return score > 50 ? Color.rgb(MAX_ALPHA - (int) (((score - 50) / 50f) * MAX_ALPHA), MAX_ALPHA, 0)
                : Color.rgb(MAX_ALPHA, (int) ((score / 50f) * MAX_ALPHA), 0);
    }

    public void animateScore(int score) {
        // Removing the previous runnable stops an earlier animation, because each run re-posts
        // that same instance; the new animation always starts from 0.
        if (scoreAnimation != null) removeCallbacks(scoreAnimation);
        scoreAnimation = new ScoreRunnable(score);
        post(scoreAnimation);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scores outside 0..100 draw nothing beyond the base view.
        if (score < MIN_SCORE || score > 100) return;
        // Half the smaller side minus the inset: a 200x300 view with a 12 px inset gives
        // 100-12=88.
        radius = (int) (Math.min(getHeight(), getWidth()) / 2 - ringInset);
        backgroundPaint.setAlpha(backgroundAlpha);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, backgroundPaint);
        textPaint.setColor(scoreColor());
        // The text is centred horizontally by its measured width. The baseline sits at centre plus
        // half the text height at full alpha and at centre minus half at alpha 0, so as the
        // background fades the number slides up by one text height.
        if (score < 10) {
            canvas.drawText(String.valueOf(score), getWidth() / 2 - oneDigitBounds.width() / 2, getHeight() / 2 + oneDigitBounds.height() / 2 * backgroundAlpha / MAX_ALPHA - oneDigitBounds.height() / 2 * ((MAX_ALPHA - backgroundAlpha) / (float) MAX_ALPHA), textPaint);
        } else if (score == 100) {
            canvas.drawText(String.valueOf(score), getWidth() / 2 - threeDigitBounds.width() / 2, getHeight() / 2 + threeDigitBounds.height() / 2 * backgroundAlpha / MAX_ALPHA - threeDigitBounds.height() / 2 * ((MAX_ALPHA - backgroundAlpha) / (float) MAX_ALPHA), textPaint);
        } else {
            canvas.drawText(String.valueOf(score), getWidth() / 2 - twoDigitBounds.width() / 2, getHeight() / 2 + twoDigitBounds.height() / 2 * backgroundAlpha / MAX_ALPHA - twoDigitBounds.height() / 2 * ((MAX_ALPHA - backgroundAlpha) / (float) MAX_ALPHA), textPaint);
        }

        // Both gradients run vertically across the disc from top to bottom, and they are rebuilt
        // on each draw because radius follows the current size.
        highGradient = new LinearGradient(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 - radius, getHeight() / 2 + radius, highColors, null, Shader.TileMode.MIRROR);
        lowGradient = new LinearGradient(getWidth() / 2, getHeight() / 2 - radius, getWidth() / 2, getHeight() / 2 + radius, lowColors, null, Shader.TileMode.MIRROR);
        arcBounds = new RectF(getWidth() / 2 - radius + ringInset, getHeight() / 2 - radius + ringInset, getWidth() / 2 + radius - ringInset, getHeight() / 2 + radius - ringInset);
        arcPaint.setAlpha(backgroundAlpha);
        // Angles start at -90 (the top) and run clockwise. Above 50, the right half is drawn
        // complete with the low gradient, then the left part sweeps up from the bottom: for 75,
        // (75-50)*180/50 = 90 degrees, ending at the left. Integer division drops fractions, so 51
        // gives 3 degrees.
        if (score > 50) {
            arcPaint.setShader(lowGradient);
            canvas.drawArc(arcBounds, -90, 180, false, arcPaint);
            arcPaint.setShader(highGradient);
            canvas.drawArc(arcBounds, 90, (score - 50) * 180 / 50, false, arcPaint);
        } else {
            arcPaint.setShader(lowGradient);
            canvas.drawArc(arcBounds, -90, score * 180 / 50, false, arcPaint);
        }

        dotPaint.setColor(scoreColor());
        dotPaint.setAlpha(backgroundAlpha);
        // The dot sits at radius - ringInset, the ring's own radius, at angle score/50*pi
        // clockwise from the top: 0 puts it at the top, 25 at the right (sin 1, cos 0), and 50 at
        // the bottom.
        canvas.drawCircle((float) (getWidth() / 2 + (radius - ringInset) * Math.sin(score / 50f * Math.PI)), (float) (getHeight() / 2 - (radius - ringInset) * Math.cos(score / 50f * Math.PI)), DOT_RADIUS_DP * density + 0.5f, dotPaint);
    }

    private class ScoreRunnable implements Runnable {

        private static final float FULL_DURATION_MS = 400.0f;
        private int targetScore;

        private int currentScore, stepDelayMs;

        public ScoreRunnable(int score) {
            targetScore = score;
            currentScore = MIN_SCORE;
            if (targetScore != 0) {
                // Spreads the run over about 400 ms, so a target of 80 gives 5 ms between steps.
                // The int cast makes the delay 0 for targets above 400, and a target of 0 or below
                // ends after a single call that shows 0.
                stepDelayMs = (int) (FULL_DURATION_MS / targetScore);
            } else {
                stepDelayMs = (int) FULL_DURATION_MS;
            }
        }

        @Override
        public void run() {
            // Shows the current value before deciding whether to continue, so the target itself is
            // displayed on the last call.
            setScore(currentScore);
            if (currentScore < targetScore) {
                currentScore++;
                postDelayed(this, stepDelayMs);
            } else {
                return;
            }
        }
    }
}
