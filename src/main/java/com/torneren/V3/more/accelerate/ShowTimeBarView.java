/*
 * Draws a rounded panel with a title line and one wide bar split into three shaded thirds, each
 * showing a time value above a caption taken from string resources. setTimes replaces the title
 * and the three values and redraws. setDrawBg only changes the panel flag and does not redraw by
 * itself. The height is always a quarter of the width, and every size in onDraw is derived from
 * the view size and the padding.
 */
package com.torneren.V3.more.accelerate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torneren.V3.R;
import com.torneren.V3.util.DeviceInfoUtils;

/**
 * 
 * 加速测评显示区域
 * 
 */
public class ShowTimeBarView extends View {

	// show or hide background
	private boolean drawBackground = true;
	/**
	 * These defaults are shown until setTimes is called; Canvas.drawText does not accept null
	 * text, so the values passed to setTimes must be non-null.
	 */
	private String label = "", time40Value = "0.0s", time60Value = "0.0s",
			time100Value = "0.0s";
	private RectF bgRect, barRect, fastRect, slowRect;
	private Paint bgPaint, textPaint;
	private int bgColor, barColor;
	/**
	 * Ten scaled pixels, used as the outer inset, as the source of the panel's corner radius and
	 * as the spacing between label and bar.
	 */
	private float padding;

	public ShowTimeBarView(Context context) {
		this(context, null);
	}

	public ShowTimeBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowTimeBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bgRect = new RectF();
		barRect = new RectF();
		fastRect = new RectF();
		slowRect = new RectF();
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgColor = getResources().getColor(R.color.torneren_image_bg);
		barColor = getResources().getColor(R.color.torneren_blue);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		padding = 10 * DeviceInfoUtils.getScaledDensity(context);
	}

	public void setDrawBg(boolean b) {
		drawBackground = b;
	}

	public void setTimes(String title, String time40, String time60,
			String time100) {
		this.label = title;
		time40Value = time40;
		time60Value = time60;
		time100Value = time100;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec is ignored, so a 400 px width always gives a 100 px view.
		int height = width / 4;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		if (drawBackground) {
			// draw background
			bgRect.left = 0;
			bgRect.top = 0;
			bgRect.right = width;
			bgRect.bottom = height;
			bgPaint.setAlpha(50);
			bgPaint.setColor(bgColor);
			canvas.drawRoundRect(bgRect, padding / 2, padding / 2, bgPaint);
		}

		float trueWidth = width - 2 * padding;
		float labelTextSize = height / 5;

		// The bar takes the height left after the label and 2.5 paddings: at 400 px wide with
		// padding 10, the label size is 20 and barH is 100 - 20 - 25 = 55.
		float barH = height - labelTextSize - padding * 2.5f;
		textPaint.setTextSize(labelTextSize);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// The label's x is barH / 2 (27.5 in the example), and its baseline is one padding below
		// the label's text height.
		canvas.drawText(label, barH / 2, labelTextSize + padding, textPaint);

		// draw test time
		barRect.left = padding;
		// The bar starts one and a half paddings below the label size; the int cast truncates only
		// the padding part.
		barRect.top = (int) (padding * 1.5) + labelTextSize;
		barRect.right = barRect.left + trueWidth;
		barRect.bottom = barRect.top + barH;
		bgPaint.setColor(barColor);
		bgPaint.setAlpha(50);
		// This is the first of three rounded rects that share one left edge: the full bar at alpha
		// 50, two thirds at alpha 100 and one third at alpha 150. Their overlaps darken the bar
		// from right to left in three steps.
		canvas.drawRoundRect(barRect, barH / 2, barH / 2, bgPaint);

		fastRect.left = padding;
		fastRect.top = barRect.top;
		fastRect.right = fastRect.left + trueWidth * 2 / 3;
		fastRect.bottom = fastRect.top + barH;
		bgPaint.setAlpha(100);
		canvas.drawRoundRect(fastRect, barH / 2, barH / 2, bgPaint);

		slowRect.left = padding;
		slowRect.top = barRect.top;
		slowRect.right = slowRect.left + trueWidth / 3;
		slowRect.bottom = slowRect.top + barH;
		bgPaint.setAlpha(150);
		canvas.drawRoundRect(slowRect, barH / 2, barH / 2, bgPaint);
		// draw text
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(barH / 3);
		// Each value is centred in its third: the first at slowRect's centre, the next two shifted
		// right by one and two thirds of trueWidth. Each caption sits barH / 4 below its value at
		// a smaller size.
		canvas.drawText(time40Value, (slowRect.left + slowRect.right) / 2,
				(slowRect.top + slowRect.bottom) / 2, textPaint);
		textPaint.setTextSize(barH / 5);
		// The captions are read from resources again on every draw.
		canvas.drawText(getResources().getString(R.string.accelerate_time_0_40),
				(slowRect.left + slowRect.right) / 2,
				(slowRect.top + slowRect.bottom) / 2 + barH / 4, textPaint);

		textPaint.setTextSize(barH / 3);
		canvas.drawText(time60Value,
				(slowRect.left + slowRect.right) / 2 + trueWidth / 3,
				(slowRect.top + slowRect.bottom) / 2, textPaint);
		textPaint.setTextSize(barH / 5);
		canvas.drawText(getResources().getString(R.string.accelerate_time_0_60),
				(slowRect.left + slowRect.right) / 2 + trueWidth / 3,
				(slowRect.top + slowRect.bottom) / 2 + barH / 4, textPaint);

		textPaint.setTextSize(barH / 3);
		canvas.drawText(time100Value,
				(slowRect.left + slowRect.right) / 2 + trueWidth * 2 / 3,
				(slowRect.top + slowRect.bottom) / 2, textPaint);
		textPaint.setTextSize(barH / 5);
		canvas.drawText(
				getResources().getString(R.string.accelerate_time_0_100),
				(slowRect.left + slowRect.right) / 2 + trueWidth * 2 / 3,
				(slowRect.top + slowRect.bottom) / 2 + barH / 4, textPaint);
	}
}
