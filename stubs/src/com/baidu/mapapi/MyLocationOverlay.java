// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import android.content.Context;

/** 我的位置图层：没有定位数据，所以什么也不画，getMyLocation() 一直为 null */
public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
	}

	public boolean enableMyLocation() {
		return false;
	}

	public void disableMyLocation() {
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public GeoPoint getMyLocation() {
		return null;
	}
}
