// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

/** 地图控制器：移动中心、缩放 (立即生效，无动画) */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mMapView.setCenter(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
		}
	}

	/** 返回实际的级别 (限制在 3..19) */
	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}

	public boolean zoomIn() {
		int z = mMapView.mZoom;
		return mMapView.setZoom(z + 1) != z;
	}

	public boolean zoomOut() {
		int z = mMapView.mZoom;
		return mMapView.setZoom(z - 1) != z;
	}
}
