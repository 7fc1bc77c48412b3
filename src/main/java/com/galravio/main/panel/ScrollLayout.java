/*
 * Horizontal pager: onMeasure gives each child the container's full width, onLayout places
 * children side by side one width apart, and the horizontal scroll offset decides which page
 * shows. Touches are intercepted once a horizontal drag passes the touch slop, and onTouchEvent
 * then moves the content with the finger. On release, a fling or the nearest page picks the
 * target, and snapToScreen animates there through the Scroller and computeScroll. curScreen is the
 * shared page index, and the listener hears each change to it.
 */
package com.galravio.main.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 水平分页容器：每个子视图占满一页，左右滑动或甩动切换一页
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Scaled by screen density in the constructor; at density 2 the threshold is 1200 px per
	 * second.
	 */
	private static final int SNAP_VELOCITY = 600;// 切页的最小甩动速度（dp/秒）

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private OnViewChangeListener pageListener;
	private int curScreen = 0;
	private int touchSlop;
	private float snapVelocity;
	private float lastMotionX, lastMotionY;
	/**
	 * True while a horizontal drag owns the gesture; onLayout does not reset the scroll while it
	 * is set.
	 */
	private boolean dragging = false;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		snapVelocity = SNAP_VELOCITY
				* context.getResources().getDisplayMetrics().density;
	}

	public void setPageListener(OnViewChangeListener listener) {
		this.pageListener = listener;
	}

	public int getCountPages() {
		return getChildCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			// The height spec is passed through unchanged, so children may pick any height within
			// it.
			getChildAt(i).measure(childWidth, heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + width, child.getMeasuredHeight());
			}
			// The slot advances even for GONE children, so child i always sits at i * width and
			// page numbers match child indexes.
			left += width;
		}
		// 页数减少时退到最后一页
		int last = Math.max(0, getChildCount() - 1);
		if (curScreen > last) {
			setCurScreen(last);
			// Forcing the scroller to finish lets the next check jump straight to the new last
			// page.
			scroller.forceFinished(true);
		}
		// The scroll is re-pinned only when no animation or drag is running; if the width changes
		// from 480 to 800, page 2 moves from x 960 to 1600.
		if (scroller.isFinished() && !dragging) {
			scrollTo(curScreen * width, 0);
		}
	}

	/**
	 * 滑动到指定页，超出范围时取边界
	 */
	public void snapToScreen(int whichScreen) {
		// Clamped to 0..count-1; with no children the min gives -1 and the max lifts it to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int width = getWidth();
		int delta = whichScreen * width - getScrollX();
		if (delta != 0) {
			// The duration equals the distance in pixels clamped to 200..500 ms, so a 320 px move
			// takes 320 ms and a 720 px move takes 500 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0,
					Math.max(200, Math.min(500, Math.abs(delta))));
		}
		// The page index changes at once, so the listener fires as the slide starts, not when it
		// ends.
		setCurScreen(whichScreen);
		invalidate();
	}

	/**
	 * The listener is notified only on a real change, so repeated snaps to the same page stay
	 * silent.
	 */
	private void setCurScreen(int screen) {
		if (screen != curScreen) {
			curScreen = screen;
			if (pageListener != null) {
				pageListener.OnViewChange(curScreen);
			}
		}
	}

	// 拖动结束后回到最近的一页
	private void snapToDestination() {
		int width = getWidth();
		if (width > 0) {
			// Adding half a width rounds to the nearest page: with width 480 and scrollX 700, (700
			// + 240) / 480 = 1.
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's current position and posts another redraw until the
		// animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			// 正在翻页时按下直接接管
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - lastMotionX);
			float dy = Math.abs(ev.getY() - lastMotionY);
			// A drag is claimed only when horizontal movement exceeds both the slop and the
			// vertical movement, so vertical gestures stay with the children.
			if (dx > touchSlop && dx > dy) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true takes the rest of the gesture away from the children and sends it to
		// onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			// The tracker is obtained lazily and recycled on UP or CANCEL, so each gesture gets
			// its own tracker.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Covers touches that reach this view directly without the intercept step having set
			// dragging.
			if (!dragging && Math.abs(x - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = x;
			}
			if (dragging) {
				// Scrolling is clamped between the first page and the start of the last page; 3
				// pages of 480 px give 0..960.
				int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
				// A finger moving left (x decreasing) raises scrollX and reveals the next page.
				int newX = (int) (getScrollX() + lastMotionX - x);
				scrollTo(Math.max(0, Math.min(maxX, newX)), 0);
				lastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second; a positive value is a rightward fling, which goes
			// back one page.
			velocityTracker.computeCurrentVelocity(1000);
			float vx = velocityTracker.getXVelocity();
			// A fast enough fling moves exactly one page from curScreen, however far the drag
			// went; otherwise the nearest page wins.
			if (vx > snapVelocity && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (vx < -snapVelocity && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				snapToDestination();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		// Every event is consumed, so later MOVE and UP events keep arriving here.
		return true;
	}
}
