/*
 * Hand-drawn vertical picker: the adapter supplies strings, currentItem is the centred row, and
 * scrollingOffset shifts every row by less than one item during motion. A GestureDetector routes
 * scrolls straight to doScroll, while flings start the Scroller, whose movement computeScroll
 * feeds into doScroll. When a fling ends, or a finger lifts with no animation running, justify
 * animates the leftover offset to zero or to a neighbouring row, and onScrollerDone closes the
 * session. Changing listeners hear each currentItem change, and scrolling listeners hear one start
 * and one finish per session.
 */
package com.galravio.main.panel.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 竖直滚轮：当前项居中，上下相邻项渐隐，拖动或甩动后对齐到某一项
 */
public class WheelView extends View {
	private static final int COLOR_BG = 0xFFF4F4F4;
	private static final int COLOR_BAND = 0x2A1E90FF;
	private static final int COLOR_LINE = 0xFF1E90FF;
	private static final int COLOR_ITEM = 0xFF333333;
	private static final int COLOR_VALUE = 0xFF000000;
	/**
	 * Length of the alignment animation, in milliseconds.
	 */
	private static final int JUSTIFY_DURATION = 200;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	/**
	 * Set once in init and not updated later.
	 */
	private int itemHeight;

	// 当前项相对居中位置的偏移（像素，向下为正），范围 (-itemHeight, itemHeight)
	private int scrollingOffset = 0;
	private boolean isScrolling = false;
	/**
	 * True while the Scroller runs an alignment rather than a fling, so onScrollerDone knows
	 * whether to end the session or to align.
	 */
	private boolean justifying = false;
	/**
	 * Last Scroller y seen, used to turn absolute positions into per-frame deltas; reset to 0
	 * before each fling or startScroll because both begin at 0.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gesture;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				18, context.getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		// Twice the text height: ascent -17 and descent 5 give 22 px of text and 44 px rows.
		itemHeight = (fm.descent - fm.ascent) * 2;
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or alignment, so the finger takes over from the
				// current offset.
				scroller.forceFinished(true);
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old position minus the new one, so the negation makes a
				// downward drag a positive offset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// Starts at 0 with very wide bounds, so only friction limits the fling;
				// computeScroll converts its y into deltas.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0,
						-Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getCount();
		// A smaller adapter clamps currentItem to its last item; with an empty adapter
		// setCurrentItem returns early and currentItem stays as it was.
		if (currentItem >= count) {
			setCurrentItem(count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		// At least one row is shown.
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围时循环模式下取模，否则取边界
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo keeps negative values in range: with 12 items, -1 becomes 11 and
			// 13 becomes 1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners and the redraw run only when the index actually changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}

	/**
	 * 移动 delta 像素，每越过一整项切换当前项；非循环时两端停住
	 */
	private void doScroll(int delta) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so a row changes only after a full itemHeight;
		// offset 100 with height 44 gives 2 steps and leaves 12. A positive offset moves toward
		// lower indexes.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (!cyclic) {
			// In non-cyclic mode steps are cut so pos stops at an end: currentItem 1 with 3 steps
			// gives pos -2, so steps becomes 1 and pos 0.
			if (pos < 0) {
				steps = currentItem;
				pos = 0;
			} else if (pos >= count) {
				steps = currentItem - (count - 1);
				pos = count - 1;
			}
		}
		// Removing the whole rows keeps the remaining offset within one row.
		scrollingOffset -= steps * itemHeight;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		if (!cyclic) {
			// 首项之上、末项之下不能再拉
			boolean stop = false;
			if (currentItem == 0 && scrollingOffset > 0) {
				scrollingOffset = 0;
				stop = true;
			} else if (currentItem == count - 1 && scrollingOffset < 0) {
				scrollingOffset = 0;
				stop = true;
			}
			// A fling that hits an end stops at once; a running alignment is left to finish, so
			// onScrollerDone still runs.
			if (stop && !justifying) {
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	/**
	 * 滚动结束后对齐到最近一项
	 */
	private void justify() {
		int delta = -scrollingOffset;
		// Offsets past half a row snap to the neighbouring row: with height 44, offset 30 gives
		// delta 14, which doScroll turns into one step and offset 0; offset 10 gives delta -10.
		if (scrollingOffset > itemHeight / 2) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			delta = -itemHeight - scrollingOffset;
		}
		// With nothing to animate, the session ends right away.
		if (delta == 0 || getCount() == 0) {
			scrollingOffset = 0;
			justifying = false;
			finishScrolling();
			invalidate();
			return;
		}
		// Marks the coming scroller end as the close of the session.
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			// Zero deltas are skipped, so doScroll runs only on real movement.
			if (delta != 0) {
				doScroll(delta);
			}
			// The last delta is applied before onScrollerDone runs for the finished animation.
			if (scroller.isFinished()) {
				onScrollerDone();
			} else {
				invalidate();
			}
		}
	}

	private void onScrollerDone() {
		// After an alignment the offset is forced to 0, dropping any leftover; after a fling,
		// justify starts the alignment.
		if (justifying) {
			justifying = false;
			scrollingOffset = 0;
			finishScrolling();
			invalidate();
		} else {
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel still consumes touches, so they do not reach views behind it.
		if (!isEnabled() || getCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps parent containers from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gesture.onTouchEvent(event);
		int action = event.getAction();
		// On release with no fling started, the wheel aligns now; if a fling began, onScrollerDone
		// aligns when it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		int count = getCount();
		for (int i = 0; i < count; i++) {
			String s = adapter.getItem(i);
			if (s != null) {
				textWidth = Math.max(textWidth, textPaint.measureText(s));
			}
		}
		// Width is the widest item, plus one row height of margin, plus padding.
		int w = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		// Height fits visibleItems rows: 5 rows of 44 px give 220 px plus padding.
		int h = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int cy = getHeight() / 2;
		canvas.drawColor(COLOR_BG);
		// 选中项底色和上下线
		int top = cy - itemHeight / 2;
		int bottom = cy + itemHeight / 2;
		bandPaint.setColor(COLOR_BAND);
		canvas.drawRect(0, top, width, bottom, bandPaint);
		bandPaint.setColor(COLOR_LINE);
		canvas.drawRect(0, top, width, top + 2, bandPaint);
		canvas.drawRect(0, bottom - 2, width, bottom, bandPaint);

		int count = getCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		// Distance at which fading is complete: with 5 visible rows it is 3 rows from the centre.
		float range = itemHeight * (visibleItems / 2f + 0.5f);
		// Draws one extra row on each side so rows sliding in during a drag appear; 5 visible rows
		// draw offsets -3..3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = cy + i * itemHeight + scrollingOffset;
			// Alpha falls from 255 at the centre to 51 (255 × 0.2) at range or beyond.
			float fade = Math.min(1f, Math.abs(y - cy) / range);
			textPaint.setColor(i == 0 ? COLOR_VALUE : COLOR_ITEM);
			textPaint.setAlpha((int) (255 * (1f - 0.8f * fade)));
			// Subtracting half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(text, width / 2f, y - (fm.ascent + fm.descent) / 2f,
					textPaint);
		}
	}
}
