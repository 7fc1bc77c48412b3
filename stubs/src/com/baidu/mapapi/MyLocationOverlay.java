// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

/** 我的位置图层：启用后记下设备最近的定位 (先取已知的一个)，在那里画一个蓝点；没有定位时 getMyLocation() 为 null */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final MKLocationManager mLocationManager;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile GeoPoint mMyLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
		mLocationManager = new MKLocationManager(context);
		mPaint.setColor(Color.rgb(30, 110, 230));
	}

	public boolean enableMyLocation() {
		onLocationChanged(mLocationManager.getLastKnownLocation());
		mLocationManager.requestLocationUpdates(this);
		return true;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(this);
	}

	/**
	 * Always returns false and starts no compass, unlike the SDK's overlay, where this turns on
	 * orientation-sensor updates and returns true when that succeeds.
	 */
	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public GeoPoint getMyLocation() {
		return mMyLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			mMyLocation = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
			MapView mv = mMapView;
			if (mv != null) {
				mv.postInvalidate();
			}
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint p = mMyLocation;
		if (!shadow && p != null) {
			Point pt = mapView.getProjection().toPixels(p, null);
			canvas.drawCircle(pt.x, pt.y, 8 * mapView.getResources().getDisplayMetrics().density, mPaint);
		}
	}
}
