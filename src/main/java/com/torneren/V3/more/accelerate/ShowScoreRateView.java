/*
 * Draws one labelled horizontal bar per CompareScore, stacked from top to bottom: a car name, then
 * a blue bar with its score printed near the bar's right end. setScoreRate stores the list, raises
 * maxScore to the largest score and asks for a new layout. onMeasure sizes the view from its width
 * and the row count, and onDraw divides that height evenly among the rows.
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
import com.torneren.V3.more.accelerate.util.AccelerateDetailParseUtil.CompareScore;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DeviceInfoUtils;

import java.util.List;

/**
 * 
 * 评分比例
 * 
 */
public class ShowScoreRateView extends View {

	/**
	 * Scores at or above this value fill the whole bar width; lower scores are scaled against
	 * maxScore and followed by a white remainder up to the right gap.
	 */
	private static final float SCORE_THRESHOLD = 30;

	private List<CompareScore> scores;
	private int barColor;
	/**
	 * maxScore is the divisor for bar scaling; margin is 10 scaled pixels, used as the left inset,
	 * the right gap and the offset below each name.
	 */
	private float maxScore, margin;
	private Paint barPaint, textPaint;
	private RectF barRect, remainRect;
	/**
	 * Width from the last onMeasure, reused by onDraw as the bar's right limit.
	 */
	private int viewWidth;

	public ShowScoreRateView(Context context) {
		this(context, null);
	}

	public ShowScoreRateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowScoreRateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setColor(Color.WHITE);
		barColor = getResources().getColor(R.color.torneren_blue);
		margin = 10 * DeviceInfoUtils.getScaledDensity(context);
		barRect = new RectF();
		remainRect = new RectF();
	}

	public void setScoreRate(List<CompareScore> scores) {
		this.scores = scores;
		// The height follows the row count, so a new list is measured again.
		requestLayout();
		// An empty or null list still gets the layout request above, which measures to zero
		// height, but it skips the max scan and the redraw.
		if (CommonUtil.isListEmpty(scores)) {
			return;
		}
		for (CompareScore model : scores) {
			maxScore = Math.max(maxScore, model.getScore());
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Each row is one eighth of the width tall, so at 800 px wide three scores give 100 px
		// rows and a 300 px view; the height spec is ignored.
		int barHeight = viewWidth / 8;
		int num = scores == null ? 0 : scores.size();
		setMeasuredDimension(viewWidth, barHeight * num);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (CommonUtil.isListEmpty(scores)) {
			return;
		}
		int h = getHeight() / scores.size();// 给每个条形区域进行分隔
		float barMaxWidth = viewWidth - margin;// 设置最后面留的视距
		CompareScore oneScore;
		int num = scores.size();
		for (int index = 0; index < num; index++) {
			oneScore = scores.get(index);
			// draw text
			textPaint.setColor(Color.WHITE);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(h / 4);
			String name = oneScore.getCarName();
			float carNameX = margin;
			// The name baseline sits halfway down its own row, so with h of 100, row 2 gets y 250.
			float carNameY = h / 2 + h * index;
			canvas.drawText(name, carNameX, carNameY, textPaint);

			// draw rate bar
			float score = oneScore.getScore();
			barRect.top = carNameY + margin / 3;
			barRect.left = margin;
			// Example: with barMaxWidth 300, maxScore 40 and score 20, right is 300 * 20 * 0.95 /
			// 40 = 142.5.
			barRect.right = score >= SCORE_THRESHOLD ? barMaxWidth : barMaxWidth
					* score * 0.95f / maxScore;
			barRect.bottom = barRect.top + h / 3;
			barPaint.setColor(barColor);
			canvas.drawRect(barRect, barPaint);

			if (score < SCORE_THRESHOLD) {
				// draw remaining rate bar white
				remainRect.left = barRect.right;
				remainRect.top = carNameY + margin / 3;
				remainRect.bottom = remainRect.top + h / 3;
				remainRect.right = viewWidth - margin;
				barPaint.setColor(Color.WHITE);
				canvas.drawRect(remainRect, barPaint);
			}

			// draw score text
			textPaint.setTextAlign(Paint.Align.RIGHT);
			textPaint.setTextSize(h / 3);
			textPaint.setColor(Color.WHITE);
			// Right-aligned 10 px inside the bar's end, so the number is drawn over the bar.
			float scoreX = barRect.right - 10;
			float scoreY = (barRect.top + barRect.bottom) / 2 + h / 10;
			canvas.drawText(String.valueOf(score), scoreX, scoreY, textPaint);
		}
	}
}
