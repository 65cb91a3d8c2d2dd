/*
 * ListView with a pull-up load-more footer. Dragging up at the end of the list stretches the
 * footer's bottom margin. On release, a stretch past LOAD_TRIGGER_HEIGHT (or any release in auto
 * mode) starts loading, and a Scroller springs the margin back through computeScroll. Loading can
 * also start from a footer click, or when scrolling stops near the end in auto mode. It ends when
 * the owner calls finishLoadMore, and hasMoreData must be true for any load to start. The view
 * listens to its own scrolling to track totalItemCount, and forwards events to the listener given
 * to setOnScrollListener.
 */
package com.torneren.V3.widget.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int SCROLL_DURATION = 400;

	private static final int STATE_IDLE = 0;
	private static final int STATE_READY = 1;

	/**
	 * Footer stretch, in pixels of bottom margin, beyond which a manual release starts loading.
	 */
	private static final int LOAD_TRIGGER_HEIGHT = 50;
	/**
	 * Finger travel is divided by this, so a 90-pixel upward drag stretches the footer by 50
	 * pixels.
	 */
	private static final float PULL_RATIO = 1.8f;

	private Scroller scroller;

	private float lastInterceptX = -1;
	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent, so the first move handled here measures
	 * from the intercepted down point; -1 means no previous point.
	 */
	private float lastTouchY = -1;

	private float interceptDeltaX = 0;
	private float interceptDeltaY = 0;

	/**
	 * Set to STATE_READY when a spring-back starts; computeScroll moves the footer margin only
	 * while it is not STATE_IDLE.
	 */
	private int scrollMode;

	private RefreshListViewFooter footerView;

	private OnScrollListener scrollListener;

	private OnLoadMoreListener refreshListener;

	private boolean pullRefreshEnabled = true;
	private boolean refreshing = false;
	private boolean loadingMore = false;

	/**
	 * Keeps the footer from being added twice when setAdapter is called again; markFooterAdded
	 * lets a caller stop it being added at all.
	 */
	private boolean footerAdded = false;

	/**
	 * Last total reported by onScroll, footer row included; comparing it with the last visible
	 * position detects the end of the list.
	 */
	private int totalItemCount;

	private boolean autoLoadMore;

	private boolean hasMoreData = false;

	public RefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Registers through super because this class's own setOnScrollListener only stores an
		// outside listener.
		super.setOnScrollListener(this);

		footerView = new RefreshListViewFooter(context);
		footerView.expand();
		footerView.setState(RefreshListViewFooter.STATE_NORMAL);
		// Clicking the footer starts loading; setEnableAutoLoadMore and setHasMoreData change
		// whether the footer is clickable.
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added before super.setAdapter so the list wraps the adapter with it.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void markFooterAdded() {
		footerAdded = true;
	}

	public void setFooterVisible(boolean flag) {
		if (null != footerView) {
			// INVISIBLE keeps the footer's space in the layout, unlike GONE.
			footerView.setVisibility(flag ? VISIBLE : INVISIBLE);
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
	}

	public void finishRefresh() {
		refreshing = false;
	}

	public boolean getPullRefreshing() {
		return refreshing;
	}

	/**
	 * The owner calls this when its load completes; it does nothing unless a load is in progress.
	 */
	public void finishLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footerView.setState(RefreshListViewFooter.STATE_NORMAL);
		}
	}

	private void notifyFooterScroll() {
		if (scrollListener instanceof FooterScrollListener) {
			FooterScrollListener listener = (FooterScrollListener) scrollListener;
			listener.onListViewScrolled(this);
		}
	}

	private void pullFooter(float delta) {
		// The delta adds to the current margin: for example, a margin of 30 plus a delta of 25
		// gives 55, which is above 50 and shows the ready hint. The hint changes only in manual
		// mode while no load runs.
		int curHeight = (int) delta + footerView.getBottomMargin();
		if (!autoLoadMore && !loadingMore) {
			if (!hasMoreData) {
				footerView.setState(RefreshListViewFooter.STATE_NO_DATA);
			} else if (curHeight > LOAD_TRIGGER_HEIGHT) {
				footerView.setState(RefreshListViewFooter.STATE_READY);
			} else {
				footerView.setState(RefreshListViewFooter.STATE_NORMAL);
			}
		}
		// A negative total leaves the margin unchanged, because the footer ignores negative
		// values.
		footerView.setBottomMargin(curHeight);
	}

	private void springBackFooter() {
		int bh = footerView.getBottomMargin();
		if (bh > 0) {
			scrollMode = STATE_READY;
			// Animates the margin from bh down to 0 over SCROLL_DURATION milliseconds;
			// computeScroll applies each step.
			scroller.startScroll(0, bh, 0, -bh, SCROLL_DURATION);
			invalidate();
		}
	}

	public void setEnableAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
		footerView.setClickable(autoLoadMore);
	}

	private void startLoadMore() {
		if (hasMoreData && !loadingMore) {
			loadingMore = true;
			footerView.setState(RefreshListViewFooter.STATE_LOADING);
			if (null != refreshListener) {
				refreshListener.onLoadMore();
			}
		}
	}

	private void checkAutoLoadMore() {
		if (autoLoadMore) {
			int lastVisiblePosition = getLastVisiblePosition();
			// In auto mode, loading starts once the last visible position is within the final two
			// rows. For example, with 20 rows including the footer, position 18 or 19 qualifies.
			if (lastVisiblePosition >= totalItemCount - 2) {
				startLoadMore();
			}
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		if (!this.hasMoreData) {
			footerView.setState(RefreshListViewFooter.STATE_NO_DATA);
			footerView.setClickable(false);
		} else {
			footerView.setState(RefreshListViewFooter.STATE_NORMAL);
			footerView.setClickable(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastTouchY == -1)
			lastTouchY = ev.getRawY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - lastTouchY;
				lastTouchY = ev.getRawY();
				// Stretching happens only while the last row is visible, more data exists, and the
				// finger moves up or the footer is already stretched. An upward move gives a
				// negative deltaY, so -deltaY / PULL_RATIO grows the margin.
				if (getLastVisiblePosition() == totalItemCount - 1 && (footerView.getBottomMargin() > 0 || deltaY < 0) && hasMoreData) {
					pullFooter(-deltaY / PULL_RATIO);
				}
				break;
			default:
				// Up, cancel and any other action reset the anchor and decide on loading. Manual
				// mode needs a stretch past the trigger height. In auto mode, any release at the
				// end qualifies, since the margin is not negative. The footer then springs back
				// either way.
				lastTouchY = -1;
				if (getLastVisiblePosition() == totalItemCount - 1) {
					if (!autoLoadMore && footerView.getBottomMargin() > LOAD_TRIGGER_HEIGHT && !loadingMore) {
						startLoadMore();
					}else if(autoLoadMore && footerView.getBottomMargin() >= 0 && !loadingMore){
						startLoadMore();
					}
					springBackFooter();
				}
				break;
		}
		// The event still reaches ListView, so normal list scrolling continues alongside the
		// footer stretch.
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				interceptDeltaY = 0;
				interceptDeltaX = 0;
				lastInterceptX = event.getRawX();
				lastTouchY = event.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				float deltaX = event.getRawX() - lastInterceptX;
				float deltaY = event.getRawY() - lastTouchY;

				// Absolute travel is summed since the down event. If horizontal travel exceeds
				// vertical, the list declines to intercept, leaving the gesture to its children.
				interceptDeltaX += Math.abs(deltaX);
				interceptDeltaY += Math.abs(deltaY);

				lastInterceptX = event.getRawX();
				lastTouchY = event.getRawY();

				if (interceptDeltaX > interceptDeltaY) {
					return false;
				}
				break;

			default:
				break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public void computeScroll() {

		if (scroller.computeScrollOffset()) {
			if (scrollMode != STATE_IDLE) {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			// Requesting another frame keeps computeScroll running until the Scroller finishes;
			// each step also notifies a FooterScrollListener.
			postInvalidate();
			notifyFooterScroll();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stores the listener: the list stays registered as its own listener and forwards
		// each event.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}

		// Scrolling coming to rest is one of the places where auto loading is checked.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			checkAutoLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored before forwarding, so touch handling and the auto-load check see the latest
		// total.
		this.totalItemCount = totalItemCount;

		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setRefreshListViewListener(OnLoadMoreListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface FooterScrollListener extends OnScrollListener {
		void onListViewScrolled(View view);
	}

}
