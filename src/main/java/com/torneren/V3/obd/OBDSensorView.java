/*
 * Draws a small two-axis indicator: a pair of filled rings centred at the bottom-left, a centre
 * dot, and a pointer dot that is moved by the two values given to setValues, together with both
 * values as text. onMeasure works out the ring sizes from the screen width and sets the view size
 * from them, and onDraw uses those sizes together with the stored values. Each call to setValues
 * stores the pair and requests a redraw.
 */
package com.torneren.V3.obd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.torneren.V3.util.DeviceInfoUtils;

import java.text.DecimalFormat;

public class OBDSensorView extends View {

    private static final int COLOR_OUTER = 0x59191717;//外框
    private static final int COLOR_RING = 0x73191717;//外环
    private static final int COLOR_GRID = 0xffd8d8d8;//内小环
    private static final int COLOR_POINTER = 0xff2bcbb9;//指针

    private Paint outerPaint;//外框画笔
    private Paint pointerPaint;//指针画笔
    private Paint textPaint;//文字画笔
    /**
     * The starting value of 100 is only used until onMeasure replaces it with a size based on the
     * screen width.
     */
    private int radius = 100;//外框半径
    private int innerRadius;//内环半径
    private int gridRadius;//小环半径

    private DecimalFormat decimalFormat;//格式化小数

    private float valueX ;
    private float valueY ;
    private int dotRadius;//指针小圆点半径

    public OBDSensorView(Context context) {
        this(context, null);
    }

    public OBDSensorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OBDSensorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerRadius = radius - 15;
        gridRadius = radius / 15;
        // The pointer dot is 3 px larger than the centre ring so it stays visible when it sits on
        // the centre.
        dotRadius = gridRadius + 3;
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setColor(COLOR_OUTER);

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setColor(COLOR_POINTER);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);

        decimalFormat = new DecimalFormat("0.000");
    }

    private int getRadius() {
        Context context = getContext();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        // Twelve percent of the screen width is halved with integer rounding; for example a width
        // of 1080 gives (int)129.6 = 129, then 129 / 2 = 64.
        return (int) (0.12f * outSize.x) / 2;
    }

    /**
     * 设置指针的二维坐标
     * @param x
     * @param y
     */
    public void setValues(float x, float y) {
        this.valueX = x;
        this.valueY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //圆心
        int cX = radius;
        // The centre sits one radius from the left edge and one radius above the bottom, which
        // leaves room above for the X text and to the right for the Y text.
        int cY = getHeight() - radius;

        //外环
        outerPaint.setColor(COLOR_OUTER);
        canvas.drawCircle(cX, cY, this.radius, outerPaint);
        outerPaint.setColor(COLOR_RING);
        canvas.drawCircle(cX, cY, innerRadius, outerPaint);

        //内小环
        pointerPaint.setColor(COLOR_GRID);
        canvas.drawCircle(cX, cY, gridRadius, pointerPaint);

        //指针
        pointerPaint.setColor(COLOR_POINTER);
        final float[] point = computeDotPosition(cX, cY);
        canvas.drawCircle(point[0], point[1], dotRadius, pointerPaint);

        //坐标
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The X value is written centred above the rings, with its baseline one text size down
        // from the top.
        canvas.drawText(decimalFormat.format(valueX), cX, textPaint.getTextSize(), textPaint);

        textPaint.setTextAlign(Paint.Align.LEFT);
        // The Y value is written to the right of the outer ring, 10 px past its rightmost point,
        // at the height of the centre.
        canvas.drawText(decimalFormat.format(valueY), cX * 2 + 10, cY, textPaint);

    }

    /**
     * A value of 1 moves the dot half the inner radius from the centre, and positive Y moves it
     * down because canvas Y grows downward. When the target lies beyond innerRadius - dotRadius,
     * the offset is scaled back onto that circle. For example, with innerRadius 85 and dotRadius 9
     * the limit is 76; the values (2, 2) give an offset of (85, 85), about 120.2 long, so it is
     * scaled by about 0.632 to roughly (53.7, 53.7).
     */
    private float[] computeDotPosition(int cX, int cY) {
        final float targetX = cX + valueX * innerRadius / 2;
        final float targetY = cY + valueY * innerRadius / 2;

        int maxDistance = innerRadius - dotRadius;
        float deltaX = targetX - cX;
        float deltaY = targetY - cY;
        float tempX = targetX;
        float tempY = targetY;
        if (Math.sqrt(distanceSquared(deltaX, deltaY)) > maxDistance) {
            double scale = maxDistance / Math.sqrt(distanceSquared(deltaX, deltaY));
            tempX = (float) (cX + (deltaX * scale));
            tempY = (float) (cY + (deltaY * scale));
        }
        return new float[]{tempX, tempY};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float scaledDensity = DeviceInfoUtils.getScaledDensity(getContext());
        this.radius = getRadius();
        // The inner ring is 5 scaled pixels smaller; for example radius 64 with scaled density 3
        // gives 64 - 15 = 49.
        this.innerRadius = this.radius - (int) (5 * scaledDensity);
        this.gridRadius =this. radius / 15;
        this.dotRadius =this. gridRadius + 3;
        this.textPaint.setTextSize(this.radius * 0.4f);

        // The view asks for 3.5 radii by 2.5 radii so that the Y text to the right and the X text
        // above fit; radius 64 gives 224 by 160.
        setMeasuredDimension((int) (this.radius * 3.5f), (int) (this.radius * 2.5f));
    }

    private float distanceSquared(float x, float y) {
        return x * x + y * y;
    }
}
