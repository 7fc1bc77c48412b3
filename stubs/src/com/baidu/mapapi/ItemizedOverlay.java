// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一组标记点的图层。子类先调 super(defaultMarker) 再初始化自己的数据，
 * 所以构造函数不调用任何可被覆盖的方法；数据变化后子类调用 populate()。
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	/** populate() 时取的快照，绘制与点击都只读它 (populate 可能在后台线程) */
	private volatile List<Item> mItems = Collections.emptyList();
	private volatile Item mFocus;
	private volatile OnFocusChangeListener mOnFocusChangeListener;
	private final Point mTmpPoint = new Point();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** 重新读取 size() 与 createItem(i)，并请求重绘 (任何线程都可调用) */
	protected final void populate() {
		int n = size();
		List<Item> items = new ArrayList<Item>(n);
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
		mItems = items;
		MapView mv = mMapView;
		if (mv != null) {
			mv.postInvalidate();
		}
	}

	/** 图标中心对准点 */
	protected static Drawable boundCenter(Drawable d) {
		if (d != null) {
			int w = Math.max(d.getIntrinsicWidth(), 0), h = Math.max(d.getIntrinsicHeight(), 0);
			d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		}
		return d;
	}

	/** 图标底边中点对准点 */
	protected static Drawable boundCenterBottom(Drawable d) {
		if (d != null) {
			int w = Math.max(d.getIntrinsicWidth(), 0), h = Math.max(d.getIntrinsicHeight(), 0);
			d.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return d;
	}

	/** 条目自己的图标，没有则用默认图标；未设边界的按底部居中 */
	private Drawable markerOf(Item item) {
		Drawable d = item.getMarker();
		if (d == null) {
			d = mDefaultMarker;
		}
		if (d != null && d.getBounds().isEmpty()) {
			boundCenterBottom(d);
		}
		return d;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		mMapView = mapView;
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		for (Item item : mItems) {
			Drawable d;
			if (item == null || item.getPoint() == null || (d = markerOf(item)) == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), mTmpPoint);
			canvas.save();
			canvas.translate(mTmpPoint.x, mTmpPoint.y);
			d.draw(canvas);
			canvas.restore();
		}
	}

	/** 按图标边界做点击检测，后画的 (上层) 优先；点空白处清除焦点 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		List<Item> items = mItems;
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			Drawable d;
			if (item == null || item.getPoint() == null || (d = markerOf(item)) == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), mTmpPoint);
			Rect b = d.getBounds();
			if (b.contains(tap.x - mTmpPoint.x, tap.y - mTmpPoint.y)) {
				onTap(i);
				return true;
			}
		}
		if (mFocus != null) {
			setFocus(null);
		}
		return false;
	}

	/** 点中第 index 个条目；子类覆盖后一般调用 setFocus */
	protected boolean onTap(int index) {
		return true;
	}

	/** 每次都通知监听器，即使焦点没变 (应用靠它重新弹出气泡) */
	public void setFocus(Item item) {
		mFocus = item;
		OnFocusChangeListener l = mOnFocusChangeListener;
		if (l != null) {
			l.onFocusChanged(this, item);
		}
		MapView mv = mMapView;
		if (mv != null) {
			mv.postInvalidate();
		}
	}

	public Item getFocus() {
		return mFocus;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		mOnFocusChangeListener = listener;
	}

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay<?> overlay, OverlayItem newFocus);
	}
}
