// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 地图控件。没有底图，只画一张随地图移动的格网，再按顺序画图层，最后画子 View
 * (气泡等，按 LayoutParams.point 定位)。拖动平移，单击交给图层，双击放大。
 */
public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 3, MAX_ZOOM = 19;
	private static final int TILE = 256;

	/** 图层列表，可在任何线程增删 */
	private final List<Overlay> mOverlays = new OverlayList();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	// 地图中心 (度) 与级别，默认北京
	volatile double mCenterLat = 39.915, mCenterLon = 116.404;
	volatile int mZoom = 12;
	private volatile boolean mSatellite, mTraffic;
	private boolean mDoubleClickZooming = true;
	private ZoomControls mZoomControls;
	private final Paint mGridPaint = new Paint();
	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;
	private long mLastTapTime;
	private float mLastTapX, mLastTapY;
	private final Runnable mMapChanged = new Runnable() {
		@Override
		public void run() {
			requestLayout();
			invalidate();
		}
	};

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGridPaint.setColor(Color.rgb(210, 206, 196));
		mGridPaint.setStrokeWidth(1);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
		postInvalidate();
	}

	/**
	 * The flag is only stored and read back, and no traffic layer is drawn, unlike the SDK, where
	 * turning this on shows the traffic layer.
	 */
	public void setTraffic(boolean on) {
		mTraffic = on;
	}

	public boolean isTraffic() {
		return mTraffic;
	}

	/**
	 * Empty in this stub, so the argument is ignored and zoom changes apply at once with no
	 * animation; the SDK's view uses this setting to choose whether overlays are drawn while a
	 * zoom is in progress.
	 */
	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public void setDoubleClickZooming(boolean on) {
		mDoubleClickZooming = on;
	}

	/** 右下角的 +/- 缩放按钮 */
	public void setBuiltInZoomControls(boolean on) {
		if (on && mZoomControls == null) {
			mZoomControls = new ZoomControls(getContext());
			mZoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mController.zoomIn();
				}
			});
			mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mController.zoomOut();
				}
			});
			addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
					Gravity.BOTTOM | Gravity.RIGHT));
			updateZoomControls();
		}
		if (mZoomControls != null) {
			mZoomControls.setVisibility(on ? VISIBLE : GONE);
		}
	}

	private void updateZoomControls() {
		if (mZoomControls != null) {
			mZoomControls.setIsZoomInEnabled(mZoom < MAX_ZOOM);
			mZoomControls.setIsZoomOutEnabled(mZoom > MIN_ZOOM);
		}
	}

	void setCenter(double lat, double lon) {
		mCenterLat = lat;
		mCenterLon = lon;
		mapChanged();
	}

	int setZoom(int zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mapChanged();
		return mZoom;
	}

	/** 地图移动或缩放后：重新摆放子 View 并重绘 */
	private void mapChanged() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			updateZoomControls();
			mMapChanged.run();
		} else {
			post(mMapChanged);
		}
	}

	/** 内容随手指移动 (dx, dy) 像素 */
	private void panBy(float dx, float dy) {
		double s = Projection.scale(mZoom);
		double wx = Projection.worldX(mCenterLon, s) - dx;
		double wy = Math.max(0, Math.min(s, Projection.worldY(mCenterLat, s) - dy));
		setCenter(Projection.lat(wy, s), Projection.lon(wx, s));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				panBy(x - mLastX, y - mLastY);
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				tap(x, y, ev.getEventTime());
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}

	/** 单击：从最上层图层往下调用 onTap，直到有图层处理；都不处理时检查双击放大 */
	private void tap(float x, float y, long time) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View c = getChildAt(i);
			if (c.getVisibility() == VISIBLE && x >= c.getLeft() && x < c.getRight() && y >= c.getTop()
					&& y < c.getBottom()) {
				return; // 点在气泡等子 View 上
			}
		}
		GeoPoint p = mProjection.fromPixels((int) x, (int) y);
		Overlay[] overlays = mOverlays.toArray(new Overlay[0]);
		for (int i = overlays.length - 1; i >= 0; i--) {
			if (overlays[i].onTap(p, this)) {
				mLastTapTime = 0;
				invalidate();
				return;
			}
		}
		if (mDoubleClickZooming && mLastTapTime != 0 && time - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout()
				&& Math.hypot(x - mLastTapX, y - mLastTapY) <= mTouchSlop * 4) {
			mLastTapTime = 0;
			mController.setCenter(p);
			mController.zoomIn();
		} else {
			mLastTapTime = time;
			mLastTapX = x;
			mLastTapY = y;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawGrid(canvas);
		Overlay[] overlays = mOverlays.toArray(new Overlay[0]);
		for (Overlay o : overlays) {
			o.mMapView = this;
			o.draw(canvas, this, true);
		}
		for (Overlay o : overlays) {
			o.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	/** 底色与 256 像素格网 (代替底图，平移时可见) */
	private void drawGrid(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		canvas.drawColor(mSatellite ? Color.rgb(58, 74, 58) : Color.rgb(236, 232, 222));
		double s = Projection.scale(mZoom);
		double left = Projection.worldX(mCenterLon, s) - w / 2.0;
		double top = Projection.worldY(mCenterLat, s) - h / 2.0;
		for (double x = Math.ceil(left / TILE) * TILE - left; x < w; x += TILE) {
			canvas.drawLine((float) x, 0, (float) x, h, mGridPaint);
		}
		for (double y = Math.ceil(top / TILE) * TILE - top; y < h; y += TILE) {
			canvas.drawLine(0, (float) y, w, (float) y, mGridPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 有 point 的子 View 按 alignment 对准该点的屏幕位置 (BOTTOM|CENTER_HORIZONTAL = 底边中点在点上)；
	 * point 为 null 的按 alignment 放在地图控件内 (如缩放按钮在右下角)。
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) {
				continue;
			}
			ViewGroup.LayoutParams vlp = c.getLayoutParams();
			LayoutParams lp = vlp instanceof LayoutParams ? (LayoutParams) vlp : null;
			int align = lp != null ? lp.alignment : LayoutParams.BOTTOM_CENTER;
			int hg = align & Gravity.HORIZONTAL_GRAVITY_MASK, vg = align & Gravity.VERTICAL_GRAVITY_MASK;
			double fx = hg == Gravity.LEFT ? 0 : hg == Gravity.RIGHT ? 1 : 0.5;
			double fy = vg == Gravity.TOP ? 0 : vg == Gravity.CENTER_VERTICAL ? 0.5 : 1;
			int cw = c.getMeasuredWidth(), ch = c.getMeasuredHeight();
			int x, y;
			if (lp != null && lp.point != null) {
				mProjection.toPixels(lp.point, p);
				x = (int) Math.round(p.x - fx * cw);
				y = (int) Math.round(p.y - fy * ch);
			} else {
				x = (int) Math.round(fx * (w - cw));
				y = (int) Math.round(fy * (h - ch));
			}
			c.layout(x, y, x + cw, y + ch);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.BOTTOM_CENTER);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return generateLayoutParams(new ViewGroup.LayoutParams(getContext(), attrs));
	}

	/** 子 View 的布局参数：point 为地理位置，alignment 为 Gravity 对齐方式 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	/** 增删图层时记下所属地图并请求重绘 */
	private class OverlayList extends CopyOnWriteArrayList<Overlay> {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean add(Overlay o) {
			boolean r = super.add(o);
			attached(o);
			return r;
		}

		@Override
		public void add(int index, Overlay o) {
			super.add(index, o);
			attached(o);
		}

		@Override
		public boolean remove(Object o) {
			boolean r = super.remove(o);
			postInvalidate();
			return r;
		}

		@Override
		public Overlay remove(int index) {
			Overlay o = super.remove(index);
			postInvalidate();
			return o;
		}

		private void attached(Overlay o) {
			if (o != null) {
				o.mMapView = MapView.this;
			}
			postInvalidate();
		}
	}
}
