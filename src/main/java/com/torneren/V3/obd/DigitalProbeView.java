/*
 * Draws a round gauge: a translucent disc, a 300-degree arc that opens at the bottom and fills
 * clockwise from the lower left, a dot at the end of the fill, the whole-number progress in the
 * centre, and a label underneath. onMeasure sizes everything from the screen width and has to run
 * before onDraw, because it sets radius, arcRadius, arcBounds, the stroke widths, the text sizes
 * and the gradient anchors. Up to half of maxProgress the fill is one arc starting at 120 degrees.
 * Above half it is a left arc up to the top plus a right arc from 270 degrees, and each arc has
 * its own vertical alpha gradient.
 */
package com.torneren.V3.obd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.torneren.V3.R;

public class DigitalProbeView extends View {
    private static final String TAG = "DigitalProbeView";

    /**
     * onMeasure overwrites this with the screen-derived value, so any value readAttributes sets
     * here does not survive measuring.
     */
    private int radius = 100;

    private static final float ARC_STROKE_RATIO = 0.041F;
    private static final float PROGRESS_STROKE_RATIO = 0.056F;
    private static final float MARGIN_RATIO = 0.086F;
    /**
     * Start of the arc in degrees, measured clockwise from straight down. With 300 degrees of
     * sweep this leaves a 60-degree gap centred on the bottom.
     */
    private static final float START_ANGLE_OFFSET = 30F;

    private static final int TRACK_COLOR = 0xff919191;
    private static final int BACKGROUND_COLOR = 0x59191717;

    private static final int[] OK_COLORS = {0xff00ff00, 0xffffff00};
    private static final int[] ALERT_COLORS = {0xffff0000, 0xffffff00};

    private LinearGradient leftShader;
    private LinearGradient rightShader;

    private static final int DEFAULT_RED = 156;
    private static final int DEFAULT_GREEN = 214;
    private static final int DEFAULT_BLUE = 62;
    private int red = DEFAULT_RED;
    private int green = DEFAULT_GREEN;
    private int blue = DEFAULT_BLUE;

    /**
     * This value applies only when the view has no attributes; when attributes exist but lack
     * max_progress, readAttributes uses 255 instead.
     */
    private float maxProgress = 100;

    private Paint backgroundPaint;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint dotPaint;

    private RectF arcBounds;

    private float progress;

    private float arcRadius;

    private float rightGradientY;

    private float bottomTextY;


    private int[] okColors;
    private int[] alertColors;

    public DigitalProbeView(Context context) {
        this(context, null);
    }

    public DigitalProbeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitalProbeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The paints must exist first, because readAttributes calls setProgress and setBottomText,
        // which measure text with progressTextPaint and bottomTextPaint.
        initPaints();
        readAttributes(context, attrs);
    }



    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(BACKGROUND_COLOR);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(TRACK_COLOR);
        arcBounds = new RectF();

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.rgb(red,green,blue));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        bottomTextPaint = new Paint();
        bottomTextPaint.setColor(Color.WHITE);
        // These are provisional sizes based on the screen width; onMeasure replaces them with 0.3
        // and 0.6 of the measured radius.
        bottomTextPaint.setTextSize(getRadius() * 0.3F);

        progressTextPaint = new Paint();
        progressTextPaint.setColor(Color.WHITE);
        progressTextPaint.setTextSize(getRadius() * 0.55F);


        okColors = new int[2];
        alertColors = new int[2];
        System.arraycopy(OK_COLORS, 0, okColors, 0, okColors.length);
        System.arraycopy(ALERT_COLORS, 0, alertColors, 0, okColors.length);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DigitalProbeView, 0, 0);
            radius = typedArray.getDimensionPixelSize(R.styleable.DigitalProbeView_view_radius, 100);
            red = typedArray.getInt(R.styleable.DigitalProbeView_red, DEFAULT_RED);
            green = typedArray.getInt(R.styleable.DigitalProbeView_green, DEFAULT_GREEN);
            blue = typedArray.getInt(R.styleable.DigitalProbeView_blue, DEFAULT_BLUE);
            dotPaint.setColor(Color.rgb(red, green, blue));

            maxProgress = typedArray.getFloat(R.styleable.DigitalProbeView_max_progress, 255);
            // Runs after maxProgress is read, so the initial progress is clamped to the
            // attribute's maximum.
            setProgress(typedArray.getFloat(R.styleable.DigitalProbeView_progress, 0));
            setBottomText(typedArray.getString(R.styleable.DigitalProbeView_bottom_text));

            typedArray.recycle();
        }
    }

    /**
     * Example: a 1080-pixel-wide screen gives (int) 129.6 = 129, and integer division by 2 then
     * gives 64.
     */
    private int getRadius() {
        WindowManager windowmanager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowmanager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int width = point.x;
        return (int) (width * 0.12F) / 2;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        // Re-applies the stored progress so it is clamped to the new maximum and its text bounds
        // are measured again. Raising the maximum later does not restore a value that was clipped
        // earlier.
        setProgress(progress);
    }

    public void setProgress(float progress) {
        // Only values above maxProgress are clamped. The cached width and height centre the number
        // in onDraw, so they must be refreshed whenever the value or the text size changes.
        this.progress = (progress > maxProgress) ? maxProgress : progress;
        Rect bounds = new Rect();
        String progressStr = String.valueOf((int) this.progress);
        progressTextPaint.getTextBounds(progressStr, 0, progressStr.length(), bounds);
        progressTextWidth = bounds.width();
        progressTextHeight = bounds.height();
        invalidate();
    }

    public void setBottomText(String text) {
        // A null text is stored as an empty label. onMeasure calls this again
        // with the stored text.
        this.bottomText = (text == null) ? "" : text;
        Rect bounds = new Rect();
        bottomTextPaint.getTextBounds(this.bottomText, 0, this.bottomText.length(), bounds);
        bottomTextWidth = bounds.width();
    }

    public float getCurrentProgress() {
        return progress;
    }

    /**
     * Chooses between the single-arc and two-arc drawing paths, and picks the alpha rule in
     * getLeftColor.
     */
    private boolean isOverHalf() {
        return progress > maxProgress / 2;
    }

    private float progressSweep(float angle) {
        // Over half, the left arc stops at 150 degrees, which reaches the top at 270. Otherwise it
        // sweeps its share of 300: for example, 25 of 100 gives 75 degrees.
        return isOverHalf() ? angle / 2 : progress / maxProgress * angle;
    }

    private float rightArcAngle(float angle) {
        // Sweep of the right arc starting from the top. With max 100 and progress 75 it is 225 -
        // 180 + 30 = 75 degrees; full progress gives 150, ending at the lower-right end of the
        // track.
        return progress / maxProgress * angle - 180 + START_ANGLE_OFFSET;
    }

   

    private void setLeftShader(Paint paint, float angle) {
        // The gradient runs from the lower ends of the arc (bottomTextY) to the end of the fill.
        // That end is the top of the arc, radius - arcRadius, once over half; otherwise it is the
        // dot's y, radius + arcRadius * cos(progressRadians).
        float y2 = isOverHalf() ? radius + xOffset(degreesToRadians(180F)) : radius + xOffset(progressRadians(angle));
        paint.setShader(new LinearGradient(radius, bottomTextY, radius, y2, getLeftColor(), null, Shader.TileMode.MIRROR));
    }

    /**
     * Vertical gradient from the top of the arc down to the progress end point.
     */
    private void setRightShader(Paint paint, float angle) {
        // Subtracting PI negates the cosine, so y2 works out to radius + arcRadius *
        // cos(progressRadians), the dot's y. rightGradientY is the outer edge of the stroke at the
        // top.
        float y2 = (radius - xOffset((float) (progressRadians(angle) - Math.PI)));
        paint.setShader(new LinearGradient(radius, rightGradientY, radius, y2, getRightColor(), null, Shader.TileMode.MIRROR));
    }

    /**
     * angle should even on START_ANGLE_OFFSET, progress is 0, should return degreesToRadians(START_ANGLE_OFFSET)
     */
    private float progressRadians(float angle) {
        return (float) (Math.PI / 180 * (progress * angle / maxProgress + START_ANGLE_OFFSET));
    }

    private int[] getLeftColor() {
        int[] colors = new int[2];
        colors[0] = Color.argb(0, red, green, blue);
        if (isOverHalf()) {
            // Reached only with progress above half, so progress is nonzero here. The end alpha
            // falls as progress grows: max 100 and progress 80 gives (int)(0.625 * 255) = 159, and
            // exactly half gives 255.
            colors[1] = Color.argb((int) (maxProgress / progress / 2 * 255), red, green, blue);
        } else {
            colors[1] = Color.argb(255, red, green, blue);
        }
        return colors;
    }

    private int[] getRightColor() {
        int[] colors = new int[2];
        // Used only once onDraw has checked isOverHalf, so progress is nonzero. The right arc
        // starts at the same alpha the left gradient ends with, which keeps the colour continuous
        // at the top.
        colors[0] = Color.argb((int) (maxProgress / progress / 2 * 255), red, green, blue);
        colors[1] = Color.argb(255, red, green, blue);
        return colors;
    }

    private Paint bottomTextPaint;
    private Paint progressTextPaint;
    private float bottomTextWidth;
    private float progressTextWidth;
    private float progressTextHeight;
    private String bottomText;

    /**
     * get y offset by radians
     */
    private float yOffset(float radians) {
        // With radians measured clockwise from straight down, onDraw uses this sine as the dot's
        // horizontal offset from the centre.
        return (float) (arcRadius * Math.sin(radians));
    }

    /**
     * get x offset by radians
     */
    private float xOffset(float radians) {
        // onDraw uses this cosine as the dot's vertical offset from the centre, and the gradient
        // setters use it for their end points.
        return (float) (arcRadius * Math.cos(radians));
    }

    /**
     * degrees / 180f * PI = radians
     */
    private float degreesToRadians(float degrees) {
        return (float) (degrees / 180f * Math.PI);
    }

    private float getProgressAngle() {
        return 300 * (progress / maxProgress);
    }

    private int progressColor() {
        int red;
        int green;
        int blue;
        // Ramps from green through yellow to red. Up to half, red rises while green stays at 255;
        // above half, green falls. Example: max 100 and progress 75 give green 255 - (int)(0.5 *
        // 255) = 128, so rgb(255, 128, 0).
        float halfMax = maxProgress / 2;
        if (progress > halfMax) {
            red = 255;
            green = 255 - (int) ((progress - halfMax) / halfMax * 255);
            blue = 0;
            return Color.rgb(red, green, blue);
        } else {
            red = (int) (progress / halfMax * 255);
            green = 255;
            blue = 0;
            return Color.rgb(red, green, blue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are not consulted; the view is always a square with sides of twice the
        // screen-derived radius.
        radius = getRadius();
        int size = radius * 2;
        float stroke = size * ARC_STROKE_RATIO;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(size * PROGRESS_STROKE_RATIO);

        // Example with radius 64: size is 128, the track stroke 5.248, the progress stroke 7.168
        // and the margin 11.008. That gives arcRadius 52.992 and arcBounds from 11.008 to 116.992.
        float margin = size * MARGIN_RATIO;

        arcRadius = radius - margin;

        arcBounds.left = margin;
        arcBounds.top = margin;
        arcBounds.right = size - margin;
        arcBounds.bottom = size - margin;

        rightGradientY = margin - stroke / 2;
        // The two lower ends of the arc sit at radius + arcRadius * cos(30 degrees). Half a stroke
        // below them the left gradient starts and the label baseline sits, with 5 more added in
        // onDraw.
        bottomTextY = radius + xOffset(degreesToRadians(30)) + stroke / 2;

        bottomTextPaint.setTextSize(radius * 0.3F);
        progressTextPaint.setTextSize(radius * 0.6F);

        // The cached text widths and height depend on the sizes just set, so both setters run
        // again after them.
        setBottomText(bottomText);
        setProgress(progress);

        setMeasuredDimension(size, size);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred on the view's size while the arcs and text use radius; the two
        // agree when the view is laid out at its measured square.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, backgroundPaint);

        trackPaint.setStyle(Paint.Style.FILL);

        canvas.drawText(bottomText, radius - bottomTextWidth / 2, bottomTextY + 5, bottomTextPaint);

        canvas.drawText(String.valueOf((int) progress), radius - progressTextWidth / 2, radius + progressTextHeight / 2, progressTextPaint);

        // With zero or negative progress, or a maximum that is not positive, neither the fill nor
        // the dot is drawn.
        if (maxProgress > 0 && progress > 0) {
            progressPaint.setStyle(Paint.Style.STROKE);
            setLeftShader(progressPaint, 300);
            // 120 degrees in canvas terms, clockwise from 3 o'clock, is the lower-left end of the
            // track.
            canvas.drawArc(arcBounds, 120, progressSweep(300), false, progressPaint);

            float dotX;
            float dotY;
            if (isOverHalf()) {
                setRightShader(progressPaint, 300);
                canvas.drawArc(arcBounds, 270, rightArcAngle(300), false, progressPaint);

                // This is the below-half angle shifted by 180 degrees; because sin and cos both
                // change sign, the flipped signs below give the same point. Full progress gives
                // 150 degrees, the lower-right end.
                float radians = (float) +((START_ANGLE_OFFSET + (progress / maxProgress * 300) - 180) / 180 * Math.PI);
                dotX = radius + yOffset(radians);
                dotY = radius - xOffset(radians);
            } else {
                // Progress 0 gives 30 degrees, so dotX = radius - arcRadius / 2 and dotY = radius
                // + 0.866 * arcRadius, the lower-left start of the arc.
                float radians = (float) ((START_ANGLE_OFFSET + (progress / maxProgress) * 300) / 180 * Math.PI);
                dotX = radius - yOffset(radians);
                dotY = radius + xOffset(radians);
            }
            // The dot's diameter equals the progress stroke width, so it caps the end of the fill.
            canvas.drawCircle(dotX, dotY, progressPaint.getStrokeWidth() / 2, dotPaint);
        }

    }
}
