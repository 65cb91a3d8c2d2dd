/*
 * Draws a circular gauge: a translucent disc, the current value as a whole number in the middle, a
 * caption below it, and a 300° progress arc with a dot at its tip. onMeasure sizes everything from
 * the screen width. It sets the radius, the stroke widths, the arc rectangle, arcRadius2 and the
 * gradient start points, and onDraw relies on all of these, so drawing is only correct after a
 * measure pass. setProgress caps the value at maxProgress, re-measures the number text and
 * invalidates. The arc is drawn in two pieces: a left piece from the lower-left end up to the top,
 * and a right piece from the top that appears once progress passes half the range, each with its
 * own vertical gradient.
 */
package com.torneren.V3.recorder;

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
import android.view.View;
import android.view.WindowManager;

import com.torneren.V3.R;

/**
 * 表示图表
 */
public class DigitalProbeView extends View {

    private static final String TAG = "DigitalProbeView";

    /**
     * 表示图表的半径
     */
    private int radius = 100;

    /**
     * 当前进度表示的值
     */
    private float currentProgress;
    /**
     * 当前进度最大值
     */
    private float maxProgress = 100f;

    /**
     * Stroke widths and the arc inset are fractions of the diameter. With a 128 px diameter, the
     * track is about 5.2 px, the progress arc about 7.2 px and the inset about 11 px.
     */
    private static final float STROKE_WIDTH_RATIO = 0.041f;
    private static final float PADDING_RATIO = 0.086f;
    private static final float SECOND_STROKE_RATIO = 0.056f;
    /**
     * This is the radius of the arc's centre line (radius minus inset). getXOffset and getYOffset
     * use it to place the gradient ends and the indicator dot. It stays zero until onMeasure runs.
     */
    private float arcRadius2;// 圆弧的半径
    /**
     * leftGradientY sits below the arc's two lower ends (30° either side of straight down), plus
     * half a stroke. rightGradientY sits above the arc's top, minus half a stroke.
     */
    private float leftGradientY, rightGradientY;

    /**
     * 表示图表坐标的偏移角度
     */
    private static final float START_ANGLE_OFFSET = 30;

    private static final int TRACK_COLOR = 0xFF919191; //表示图背景条颜色
    private static final int BACKGROUND_COLOR = 0x59191717;

    private static final int DEFAULT_RED = 156;
    private static final int DEFAULT_GREEN = 214;
    private static final int DEFAULT_BLUE = 62;

    private int colorRed = DEFAULT_RED;
    private int  colorGreen = DEFAULT_GREEN;
    private int colorBlue = DEFAULT_BLUE;

    private static final int[] NORMAL_GRADIENT_COLORS = new int[]{0xFF00FF00, 0xFFFFFF00};
    private static final int[] WARNING_GRADIENT_COLORS = new int[]{0xFFFF0000, 0xFFFFFF00};
    private int[] gradientColors, warningGradientColors;

    private Paint backgroundPaint;
    private Paint indicatorPaint;
    private Paint trackPaint;
    private RectF arcRect;
    private Paint progressArcPaint;
    private Paint progressTextPaint;
    private Paint bottomTextPaint;

    private LinearGradient leftGradient, rightGradient;

    private float bottomTextWidth;
    private String bottomText;

    private float progressTextWidth, progressTextHeight;

    public DigitalProbeView(Context context) {
        this(context, null);
    }

    public DigitalProbeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitalProbeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The paints must exist before readAttributes runs, because setProgress and setBottomText
        // measure text with them.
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

        arcRect = new RectF();

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.rgb(colorRed, colorGreen, colorBlue));

        progressArcPaint = new Paint();
        progressArcPaint.setAntiAlias(true);

        bottomTextPaint = new Paint();
        bottomTextPaint.setColor(Color.WHITE);
        bottomTextPaint.setTextSize(getRadius() * 0.3f);

        progressTextPaint = new Paint();
        progressTextPaint.setColor(Color.WHITE);
        progressTextPaint.setTextSize(getRadius() * 0.55f);

        gradientColors = new int[2];
        warningGradientColors = new int[2];
        System.arraycopy(NORMAL_GRADIENT_COLORS, 0, gradientColors, 0, 2);
        System.arraycopy(WARNING_GRADIENT_COLORS, 0, warningGradientColors, 0, 2);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DigitalProbeView, 0, 0);
            // Attribute values apply only when the view is inflated from XML. In that case
            // maxProgress defaults to 255, while a view built in code keeps the field's 100. The
            // radius read here is replaced by the screen-based value at the next measure.
            radius = t.getDimensionPixelSize(R.styleable.DigitalProbeView_radius, 100);
            colorRed = t.getInt(R.styleable.DigitalProbeView_colorRed, DEFAULT_RED);
            colorGreen = t.getInt(R.styleable.DigitalProbeView_colorGreen, DEFAULT_GREEN);
            colorBlue = t.getInt(R.styleable.DigitalProbeView_colorBlue, DEFAULT_BLUE);
            indicatorPaint.setColor(Color.rgb(colorRed, colorGreen, colorBlue));
            maxProgress = t.getFloat(R.styleable.DigitalProbeView_maxProgress, 255f);
            // The current value is applied after maxProgress is read, so the cap uses the
            // attribute's maximum.
            setProgress(t.getFloat(R.styleable.DigitalProbeView_currentProgress, 0));
            setBottomText(t.getString(R.styleable.DigitalProbeView_bottomText));
            t.recycle();
        }

    }

    /**
     * 采用屏幕宽度算半径
     */
    private int getRadius() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        // The cast happens before halving, so this is integer division. A 1080 px wide screen
        // gives (int)129.6 = 129, then 64.
        return (int) (p.x * 0.12f) / 2;
    }

    /**
     * 设置进度的最大值
     *
     * @param max 最大值
     */
    public void setMaxProgress(float max) {
        this.maxProgress = max;
        // Re-applies the current value so it is capped by the new maximum and its text is
        // re-measured. A value that was capped earlier stays at the old cap even if the maximum is
        // raised.
        setProgress(currentProgress);
    }

    /**
     * 设置进度的当前值
     *
     * @param current 当前值
     */
    public void setProgress(float current) {
        // Only the upper bound is enforced. The number is shown and measured as its truncated
        // integer, e.g. 87.9 becomes "87", and its bounds are stored so onDraw can centre it.
        this.currentProgress = current > maxProgress ? maxProgress : current;
        Rect rect = new Rect();
        String progress = String.valueOf((int) currentProgress);
        progressTextPaint.getTextBounds(progress, 0, progress.length(), rect);
        progressTextWidth = rect.width();
        progressTextHeight = rect.height();
        invalidate();
    }

    /**
     * 设置底部的描述字符串
     *
     * @param bottomText 要显示的文字
     */
    public void setBottomText(String bottomText) {
        if (bottomText == null) bottomText = "";
        this.bottomText = bottomText;
        Rect rect = new Rect();
        // A null text is stored as empty, because it is measured right away.
        bottomTextPaint.getTextBounds(bottomText, 0, bottomText.length(), rect);
        // The width is stored so onDraw can centre the caption. onMeasure calls this again after
        // changing the text size.
        bottomTextWidth = rect.width();
    }

    /**
     * 当前进度数值getter
     *
     * @return 当前进度
     */
    public float getCurrentProgress() {
        return currentProgress;
    }

    private boolean isOverHalf() {
        // Half the range is the boundary between the left arc (120° to 270°) and the right arc,
        // which starts at the top.
        return currentProgress > maxProgress / 2;
    }

    private float getSweepAngle(float progressAngle) {
        // Gives the left arc's sweep in degrees. It grows in proportion while under half and stays
        // at 150 once over half, e.g. 40 of 100 gives 120°.
        return isOverHalf() ? progressAngle / 2 : currentProgress / maxProgress * progressAngle;
    }

    private float getRightArcAngle(float progressAngle) {
        // Gives the right arc's sweep from the top: the progress angle minus 150. For example, 75
        // of 100 gives 225 − 150 = 75°, and the full range gives 150°, ending at 60° on the lower
        // right.
        return currentProgress / maxProgress * progressAngle - 180 + START_ANGLE_OFFSET;
    }

    /**
     * 设置左半边的渐变
     *
     * @param p paint
     */
    private void setLeftGradient(Paint p, float progressAngle) {
        float y2;
        if (isOverHalf()) {
            // The gradient runs vertically from below the arc's start to the y of the left piece's
            // end. Once over half, that end is the top (radius − arcRadius2); otherwise it is the
            // y of the arc's tip.
            y2 = radius + getXOffset(toRadians(180));
        } else {
            y2 = radius + getXOffset(getAngleRadians(progressAngle));
        }
        leftGradient = new LinearGradient(radius, leftGradientY, radius, y2, getLeftColor(),
                null, Shader.TileMode.MIRROR);
        p.setShader(leftGradient);
    }

    /**
     * 设置右半边的渐变
     *
     * @param p paint
     */
    private void setRightGradient(Paint p, float progressAngle) {
        // cos(θ − π) equals −cos θ, so y2 is the tip's y. The gradient therefore runs from just
        // above the top down to the tip.
        float y2 = radius - getXOffset((float) (getAngleRadians(progressAngle) - Math.PI));
        rightGradient = new LinearGradient(radius, rightGradientY, radius,  y2,
                getRightColor(), null, Shader.TileMode.MIRROR);
        p.setShader(rightGradient);
    }

    private float getAngleRadians(float angle) {
        // Returns the progress angle plus 30°, in radians, measured from straight down. For
        // example, 50 of 100 with an angle of 300 gives 180°, which is the top.
        return (float) ((angle * currentProgress / maxProgress + START_ANGLE_OFFSET) * Math.PI / 180);
    }

    /**
     * 获取前半部分表示正常值的颜色渐变
     *
     * @return 渐变色
     */
    private int[] getLeftColor() {
        int startColor = Color.argb(0, colorRed, colorGreen, colorBlue);
        // Over half, the left piece only reaches an alpha of 255·max/(2·current); 75 of 100 gives
        // about 170. getRightColor starts from that same alpha, so the fade continues across both
        // pieces.
        int endColor = isOverHalf() ? Color.argb((int) (255 * (maxProgress / currentProgress / 2)), colorRed, colorGreen, colorBlue)
                : Color.argb(255, colorRed, colorGreen, colorBlue);
        return new int[]{startColor, endColor};
    }

    private int[] getRightColor() {
        int startColor = Color.argb((int) (255 * (maxProgress / currentProgress / 2)), colorRed, colorGreen, colorBlue);
        int endColor = Color.argb(255, colorRed, colorGreen, colorBlue);
        return new int[]{startColor, endColor};
    }

    /**
     * 得到角度的y位置
     *
     * @param radians 角度
     * @return y坐标位置
     */
    private float getYOffset(float radians) {
        return (float) (arcRadius2 * Math.sin(radians));
    }

    /**
     * 得到角度的x坐标位置
     *
     * @param radians 角度
     * @return x坐标位置
     */
    private float getXOffset(float radians) {
        return (float) (arcRadius2 * Math.cos(radians));
    }

    /**
     * 角度转弧度
     *
     * @param angle 角度
     * @return 弧度值
     */
    private float toRadians(float angle) {
        return (float) (angle / 180 * Math.PI);
    }

    /**
     * 根据当前进度值获取对应的角度值
     *
     * @return 角度值
     */
    private float getProgressAngle() {
        // Maps the whole range onto 300°, which leaves a 60° gap at the bottom.
        return currentProgress / maxProgress * 300f;
    }

    /**
     * 根据当前进度值获取对应进度的颜色
     *
     * @return 颜色int值
     */
    private int getProgressColor() {
        int red, green, blue;
        // The colour goes from green to yellow over the first half and from yellow to red over the
        // second. For example, 25 of 100 gives red 127 and green 255, while 75 gives red 255 and
        // green 128.
        float w = maxProgress / 2;
        if (currentProgress > w) {
            red = 255;
            green = 255 - (int) ((currentProgress - w) / w * 255);
            blue = 0;
        } else {
            red = (int) (currentProgress / w * 255);
            green = 255;
            blue = 0;
        }
        return Color.rgb(red, green, blue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Geometry comes only from the screen width, and the incoming measure specs are not read.
        // The view becomes a square with sides of 2·radius.
        radius = getRadius();
        int w = 2 * radius;
        int h = 2 * radius;
        float strokeWidth = w * STROKE_WIDTH_RATIO;
        trackPaint.setStrokeWidth(strokeWidth);
        progressArcPaint.setStrokeWidth(w * SECOND_STROKE_RATIO);

        float paddingW = PADDING_RATIO * w;

        //圆弧的矩形
        arcRect.left = paddingW;
        arcRect.top = paddingW;
        arcRect.bottom = arcRect.right = w - paddingW;
        rightGradientY = paddingW - strokeWidth / 2;
        arcRadius2 = radius - paddingW;
        leftGradientY = radius + getXOffset(toRadians(30)) + strokeWidth / 2;
        bottomTextPaint.setTextSize(radius * 0.3f);
        progressTextPaint.setTextSize(radius * 0.6f);
        // The text sizes just changed, so the caption and the number are re-measured to stay
        // centred.
        setBottomText(bottomText);
        setProgress(currentProgress);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        canvas.drawCircle(w / 2, h / 2, radius, backgroundPaint);

        trackPaint.setStyle(Paint.Style.FILL);

        // The caption's baseline sits just below the arc's lower ends. The number's baseline is
        // offset by half its height so the digits sit centred on the middle.
        canvas.drawText(bottomText, radius - bottomTextWidth / 2, leftGradientY + 5, bottomTextPaint);
        String progress = String.valueOf((int) currentProgress);
        canvas.drawText(progress, radius - progressTextWidth / 2, radius + progressTextHeight / 2, progressTextPaint);

        // No arc or dot is drawn at zero progress. The check on maxProgress also keeps the angle
        // and colour maths from dividing by zero.
        if (maxProgress > 0 && currentProgress > 0) {
            // Android arc angles run clockwise from three o'clock, so 120° is the lower-left end
            // and a 150° sweep reaches the top at 270°. The shader must be set on the paint before
            // each drawArc.
            progressArcPaint.setStyle(Paint.Style.STROKE);
            //渐变
            setLeftGradient(progressArcPaint, 300f);
            //画左半边的弧线
            canvas.drawArc(arcRect, 120, getSweepAngle(300f), false, progressArcPaint);

            float x, y;
            if (isOverHalf()) {
                setRightGradient(progressArcPaint, 300);
                canvas.drawArc(arcRect, 270, getRightArcAngle(300f), false, progressArcPaint);
                // Both branches put the dot at the arc's tip, because shifting by 180° and
                // flipping the signs of sin and cos gives the same point. At progress 0, for
                // example, the dot lands at (radius − 0.5·arcRadius2, radius + 0.87·arcRadius2),
                // which is the 120° end. The dot's radius is half the progress stroke.
                double radians = (currentProgress / maxProgress * 300f + 30 - 180) / 180f * Math.PI;
                x = radius + getYOffset((float) radians);
                y = radius - getXOffset((float) radians);
            } else {
                double radians = (currentProgress / maxProgress * 300f + 30) / 180f * Math.PI;
                x = radius - getYOffset((float) radians);
                y = radius + getXOffset((float) radians);
            }
            //绘制指示点
            canvas.drawCircle(x, y, progressArcPaint.getStrokeWidth() / 2, indicatorPaint);
        }
    }
}
