/*
 * Pie-style progress indicator: a thin ring plus a filled wedge that grows clockwise from twelve
 * o'clock, both drawn with the same translucent gray paint. setProgress stores a percentage and
 * redraws. onMeasure fixes the ring and wedge geometry from the smaller side.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TornerenProgressBar extends View{
	private final static String TAG = "TornerenProgressBar";

	/**
	 * Ring stroke width as a fraction of the diameter.
	 */
	private static final float STROKE_RATIO = 0.02f;

	private static final float ARC_SCALE = .2f;

	private Paint paint;

	private int diameter;
	private int radius;

	private RectF arcBounds;

	private int progress;

	public TornerenProgressBar(Context context) {
	        this(context, null);
	}

	public TornerenProgressBar(Context context, AttributeSet attrs) {
	        this(context, attrs, 0);
	}

	public TornerenProgressBar(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);

			initPaint();
			arcBounds = new RectF();
	}

	/**
	 * Read as a percentage: 25 gives a 90-degree wedge and 100 a full disc.
	 */
	public void setProgress(int progress){
			this.progress = progress;

			invalidate();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(190, 216, 216, 216));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int specHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Example for 200 by 200: diameter is 200, radius is (200 × 0.98) / 2 = 98, and the inset
		// is (int)(200 × 0.02 × 1.5) = 6. The wedge box then runs from 8 to 192, leaving a gap
		// inside the 4 px ring.
		diameter = Math.min(specWidth, specHeight);
		radius = (int) ((diameter * (1 - STROKE_RATIO)) / 2);
		int arcDiameterOffset = (int) (diameter * STROKE_RATIO * 1.5f);
		arcBounds.left = specWidth / 2  - radius + arcDiameterOffset;
		arcBounds.top = specHeight / 2 - radius + arcDiameterOffset;
		arcBounds.right = specWidth / 2  + radius - arcDiameterOffset;
		arcBounds.bottom = specHeight / 2 + radius - arcDiameterOffset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Style and width are reset on every draw because the wedge pass leaves the shared paint
		// in FILL mode.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(STROKE_RATIO * diameter);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);

		paint.setStyle(Paint.Style.FILL);
		int angle = (int)(progress / 100f *360);
		// A start of -90 degrees puts the sweep at the top; true draws lines to the centre to make
		// a pie wedge.
		canvas.drawArc(arcBounds, -90, angle, true, paint);
	}
}
