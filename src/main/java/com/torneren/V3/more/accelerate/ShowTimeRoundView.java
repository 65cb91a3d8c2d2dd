/*
 * Draws a square view holding a stroked ring with a time value inside, an optional title line and
 * a small rounded badge below the ring. The colour, the texts and the compact flag are read once
 * from XML attributes at construction. Only the time can change later, through setTimeValue, which
 * redraws. The compact flag picks between two layouts: it moves the ring centre, shrinks the title
 * and badge, and changes which text the badge shows.
 */
package com.torneren.V3.more.accelerate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torneren.V3.R;

/**
 * 
 * 显示加速测评时圆形时间的效果
 * 
 */
public class ShowTimeRoundView extends View {

	/**
	 * When true, the ring is centred and the smaller badge showing bottomText is drawn instead of
	 * the badge showing badgeText.
	 */
	private boolean compact = false;
	private Paint ringPaint, textPaint;
	private String timeText = "0.0s", topText = "", bottomText = "",
			badgeText = "";
	private int ringColor;

	public ShowTimeRoundView(Context context) {
		this(context, null);
	}

	public ShowTimeRoundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowTimeRoundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// Attributes are read by their position in R.styleable.TimeRoundView, so these indices
		// must match that styleable's order. When attrs is null nothing is read: ringColor stays 0
		// and the text defaults remain.
		if (attrs != null) {
			TypedArray arr = context.getTheme().obtainStyledAttributes(attrs,
					R.styleable.TimeRoundView, 0, 0);
			ringColor = arr.getColor(4,
					getResources().getColor(R.color.torneren_blue));
			ringPaint.setColor(ringColor);
			// getString can return null for an unset attribute; onDraw tests each text with
			// TextUtils.isEmpty, which also covers null.
			topText = arr.getString(3);
			badgeText = arr.getString(0);
			bottomText = arr
					.getString(1);
			compact = arr.getBoolean(2, false);
			arr.recycle();
		}
	}

	public void setTimeValue(String timeValue) {
		this.timeText = timeValue;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int ringWidth = MeasureSpec.getSize(widthMeasureSpec);
		int ringHeight = ringWidth;
		// The height copies the width so the view is square; the height spec is ignored.
		setMeasuredDimension(ringWidth, ringHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int radius = width / 2;
		// The ring radius is three fifths of half the width: a 500 px width gives radius 250,
		// outRadius 150 and a 10 px stroke.
		int outRadius = radius * 3 / 5;

		// draw ring
		ringPaint.setStyle(Paint.Style.STROKE);
		// Style and alpha are reset on each draw because the badge step below leaves the paint set
		// to fill at alpha 50.
		ringPaint.setAlpha(255);
		ringPaint.setStrokeWidth(outRadius / 15);
		int centerX = radius;
		// The non-compact layout raises the centre by a quarter of the ring radius to make room
		// for the badge: 250 - 37 = 213 in the example.
		int centerY = compact ? centerX : radius - outRadius / 4;
		canvas.drawCircle(centerX, centerY, outRadius, ringPaint);

		if (!TextUtils.isEmpty(topText)) {
			textPaint.setColor(ringColor);
			textPaint.setTextSize(compact ? outRadius / 5 : outRadius / 3);
			// The baseline is fixed at 6/5 of outRadius (180 in the example) and does not depend
			// on centerY.
			canvas.drawText(topText, centerX, outRadius * 6 / 5, textPaint);
		}

		if (!TextUtils.isEmpty(timeText)) {
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(3 * outRadius / 5);
			// The baseline is one fifth of outRadius below the view's centre, 280 in the example.
			canvas.drawText(timeText, centerX, radius + outRadius / 5,
					textPaint);
		}

		if (!compact) {
			// draw small rect below the ring
			RectF log = new RectF();
			log.left = 2 * radius / 5;
			// In the 500 px example the badge spans x 100 to 400, centred on 250, and y 400 to
			// 450, below the ring's lowest point at 363.
			log.top = radius + outRadius;
			log.right = log.left + 2 * outRadius;
			log.bottom = log.top + outRadius / 3;
			// The outline is drawn first in the ring colour, then the same shape is filled at
			// alpha 50 to tint the inside.
			ringPaint.setStrokeWidth(2);
			canvas.drawRoundRect(log, outRadius / 6, outRadius / 6, ringPaint);
			ringPaint.setStyle(Paint.Style.FILL);
			ringPaint.setAlpha(50);
			canvas.drawRoundRect(log, outRadius / 6, outRadius / 6, ringPaint);
			if (!TextUtils.isEmpty(badgeText)) {
				textPaint.setTextSize(outRadius / 4);
				// badgeText uses whatever colour the previous text step left on textPaint.
				canvas.drawText(badgeText, centerX,
						(log.top + log.bottom) / 2 + outRadius / 12, textPaint);
			}

		} else {
			// draw compact rect below the ring
			RectF log = new RectF();
			// The compact badge is 1.1 times outRadius wide and starts at 0.67 of centerX; at 500
			// px it spans x 167.5 to 332.5, close to centred on 250.
			log.left = 0.67f * centerX;
			log.top = radius + outRadius / 2;
			log.right = log.left + outRadius * 1.1f;
			log.bottom = log.top + outRadius / 5;
			ringPaint.setStrokeWidth(2);
			canvas.drawRoundRect(log, outRadius / 10, outRadius / 10, ringPaint);
			ringPaint.setStyle(Paint.Style.FILL);
			ringPaint.setAlpha(50);
			canvas.drawRoundRect(log, outRadius / 10, outRadius / 10, ringPaint);
			if (!TextUtils.isEmpty(bottomText)) {
				textPaint.setTextSize(outRadius / 7);
				canvas.drawText(bottomText, centerX,
						(log.top + log.bottom) / 2 + outRadius / 20, textPaint);
			}
		}
	}
}
