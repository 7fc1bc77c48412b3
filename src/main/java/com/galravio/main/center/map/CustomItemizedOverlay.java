/*
 * Map overlay that shows one marker per vehicle and draws each vehicle's title as red text beside
 * its point. It keeps state in two places: mapOverlays, the item list the base class reads through
 * size() and createItem(), and hm_vehNum, a title-to-point map that draw() walks for the labels.
 * The add, update and remove methods lock hm_vehNum, the same lock draw() holds while it reads
 * labels, and each list change is followed by populate() so the base class rebuilds its items.
 * addCenterOverlay is the upsert path: a known title replaces its item in place, and an unknown
 * title is appended.
 */
package com.galravio.main.center.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	TextView tv;
	Handler handler;
	private List<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();
	MapView mv;

	/**
	 * Keyed by item title, so a repeated title overwrites the earlier point and each title gets at
	 * most one label.
	 */
	HashMap<String, GeoPoint> hm_vehNum;
	int x, y;
	View vw;
	private Paint paint;
	private Point mTmpPointPrev;

	public CustomItemizedOverlay(Drawable defaultMarker, Context context,
			MapView mv) {
		super(defaultMarker);
		this.mv = mv;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);
		paint.setTextSize(32);
		mTmpPointPrev = new Point();
		hm_vehNum = new HashMap<String, GeoPoint>();
		boundCenterBottom(defaultMarker);
		handler = Handlerhelp.instance.getHandler(HandlerData.MapHandler);
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		synchronized (hm_vehNum) {
			// In the shadow pass an empty map returns before super.draw. Otherwise the labels are
			// drawn in both the shadow and non-shadow passes.
			if (shadow) {
				if (hm_vehNum.isEmpty()) {
					return;
				}
			}

			final Projection projection = mapView.getProjection();
			Iterator<String> ito = hm_vehNum.keySet().iterator();
			while (ito.hasNext()) {
				String str = ito.next().toString();
				projection.toPixels(hm_vehNum.get(str), mTmpPointPrev);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				// The text starts 8 pixels right of the point, with its baseline at the point's y.
				// For example, a point projected to (100, 200) is labelled at (108, 200).
				canvas.drawText(str, mTmpPointPrev.x + 8, mTmpPointPrev.y,
						paint);
			}
		}
		super.draw(canvas, mapView, shadow);
	}

	public void setMarket(Drawable defaultMarker, int index) {
		// boundCenter anchors the drawable at its centre, while setMarketBottom anchors it at its
		// bottom centre. The index must lie within mapOverlays or get throws
		// IndexOutOfBoundsException.
		boundCenter(defaultMarker);
		mapOverlays.get(index).setMarker(defaultMarker);
		populate();
	}

	public void setMarketBottom(Drawable defaultMarker, int index) {
		boundCenterBottom(defaultMarker);
		mapOverlays.get(index).setMarker(defaultMarker);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mapOverlays.get(i);
	}

	@Override
	public int size() {
		return mapOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		// The tapped item is given focus before the base class handles the tap.
		setFocus(mapOverlays.get(index));
		return super.onTap(index);
	}

	public void addCenterOverlay(OverlayItem overlay, Drawable drawable) {
		synchronized (hm_vehNum) {
			boundCenter(drawable);
			overlay.setMarker(drawable);
			String key = overlay.getTitle();
			// Whether the title is new is decided by the hm_vehNum keys. A known title's item is
			// then found by title in mapOverlays and replaced at the same index.
			if (hm_vehNum.containsKey(key)) {
				OverlayItem item = getCenterOverlays(key);
				updateOverlay(item, overlay);
			} else {
				mapOverlays.add(overlay);
				populate();
			}
			// Runs in both branches, so the label always follows the latest point for that title.
			hm_vehNum.put(overlay.getTitle(), overlay.getPoint());
		}
	}

	/**
	 * Linear scan that returns the first item whose title equals the argument, or null if none
	 * matches.
	 */
	OverlayItem getCenterOverlays(String title) {
		for (OverlayItem item : mapOverlays) {
			if (item.getTitle().toString().equals(title)) {
				return item;
			}
		}
		return null;

	}

	public void addOverlay(OverlayItem overlay) {
		synchronized (hm_vehNum) {
			// Appends without checking for an existing title, unlike addCenterOverlay.
			hm_vehNum.put(overlay.getTitle(), overlay.getPoint());
			mapOverlays.add(overlay);
			populate();
		}
	}

	public int getSize() {
		return mapOverlays.size();
	}

	/**
	 * Returns the position found by equals, or -1 when the item is not in the list.
	 */
	public int getOverlay(OverlayItem overlay) {
		return mapOverlays.indexOf(overlay);
	}

	public void updateOverlay(OverlayItem oldoverlay, OverlayItem newoverlay) {
		synchronized (hm_vehNum) {
			// When oldoverlay is absent, nothing changes, including the label map.
			if (mapOverlays.contains(oldoverlay)) {
				hm_vehNum.put(newoverlay.getTitle(), newoverlay.getPoint());
				int index = mapOverlays.indexOf(oldoverlay);
				mapOverlays.set(index, newoverlay);
				populate();

			}
		}
	}

	public void updateOverlayBySize(int index, OverlayItem newoverlay) {
		synchronized (hm_vehNum) {
			hm_vehNum.put(newoverlay.getTitle(), newoverlay.getPoint());
			// set only replaces an existing slot and throws IndexOutOfBoundsException for an index
			// outside 0 to size-1.
			mapOverlays.set(index, newoverlay);
			populate();
		}
	}

	public void removeOverlay(OverlayItem overlay) {

		synchronized (hm_vehNum) {
			if (mapOverlays.contains(overlay)) {
				hm_vehNum.remove(overlay.getTitle());
				mapOverlays.remove(overlay);
				populate();
			}
		}

	}
}
