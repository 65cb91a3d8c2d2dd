/*
 * Pull-to-refresh header whose inflated container starts at zero height and grows through
 * setVisiableHeight. setState moves between normal, ready and refreshing. It swaps the arrow and
 * the progress bar, rotates the arrow up on entering ready and back down when returning to normal,
 * and ignores a repeated state. setTimeText fills a last-refresh time into a formatted string
 * resource.
 */
package com.torneren.V3.widget.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneren.V3.R;

public class RefreshListViewHeader extends LinearLayout {

	private final int rotateDuration = 180;

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	public final static int STATE_DONE = 3;

	private ImageView arrowView;
	private ProgressBar progressBar;

	private TextView hintView;
	private TextView timeView;

	private int state = STATE_NORMAL;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	private LinearLayout container;

	public RefreshListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public RefreshListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// A zero initial height keeps the header hidden until a caller sets a visible height.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_listview_header, null);

		addView(container, lp);
		// Bottom gravity pins the content to the lower edge as the height grows, so it is revealed
		// from the bottom.
		setGravity(Gravity.BOTTOM);

		arrowView = (ImageView) findViewById(R.id.refresh_listview_header_arrow);
		hintView = (TextView) findViewById(R.id.refresh_listview_header_hint_textview);
		timeView = (TextView) findViewById(R.id.refresh_listview_header_time);
		progressBar = (ProgressBar) findViewById(R.id.refresh_listview_header_progressbar);

		// Both rotations pivot on the arrow's centre, and fillAfter keeps the final angle. The up
		// rotation leaves the arrow at 180 degrees; the down rotation continues from 180 to 360,
		// returning it to its original direction.
		rotateUpAnimation = new RotateAnimation(0.0f, 180.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(rotateDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(180.0f, 360.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	public void setState(int state) {
		// Returning early on a repeated state stops the animations restarting whenever the same
		// state is set again.
		if (state == this.state)
			return;
		// Only refreshing hides the arrow. STATE_DONE and unknown values show the arrow, hide
		// progress and reach the default case without changing the hint.
		if (state == STATE_REFRESHING) {
			arrowView.clearAnimation();
			arrowView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
			case STATE_NORMAL:
				// Coming back from ready plays the down rotation; coming back from refreshing
				// clears any leftover rotation so the arrow shows unrotated.
				if (this.state == STATE_READY) {
					arrowView.startAnimation(rotateDownAnimation);
				}
				if (this.state == STATE_REFRESHING) {
					arrowView.clearAnimation();
				}
				hintView.setText(R.string.refresh_listview_header_hint_normal);
				break;
			case STATE_READY:
				if (this.state != STATE_READY) {
					// Clearing first drops a finished down rotation that fillAfter would otherwise
					// keep applied.
					arrowView.clearAnimation();
					arrowView.startAnimation(rotateUpAnimation);
					hintView.setText(R.string.refresh_listview_header_hint_ready);
				}
				break;
			case STATE_REFRESHING:
				hintView.setText(R.string.refresh_listview_header_hint_loading);
				break;
			default:
		}

		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0 here, whereas the footer ignores negative margins.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the laid-out height, which can lag a height just set until the next layout pass.
		return container.getHeight();
	}

	public void setTimeText(String time) {
		// The time string is passed as the format argument of the string resource.
		timeView.setText(getResources().getString(R.string.refresh_listview_header_last_time, time));
	}

}
