// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import android.graphics.Point;

/** 经纬度与屏幕像素的换算：Web 墨卡托，每级 256 * 2^zoom 像素绕地球一周，以地图中心为屏幕中心 */
public class Projection {
	private static final double MAX_LAT = 85.05112878;
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		MapView mv = mMapView;
		double s = scale(mv.mZoom);
		out.x = (int) Math.round(worldX(in.getLongitudeE6() / 1E6, s) - worldX(mv.mCenterLon, s) + mv.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6() / 1E6, s) - worldY(mv.mCenterLat, s) + mv.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		MapView mv = mMapView;
		double s = scale(mv.mZoom);
		double wx = worldX(mv.mCenterLon, s) + x - mv.getWidth() / 2.0;
		double wy = worldY(mv.mCenterLat, s) + y - mv.getHeight() / 2.0;
		return new GeoPoint((int) Math.round(lat(wy, s) * 1E6), (int) Math.round(lon(wx, s) * 1E6));
	}

	static double scale(int zoom) {
		return 256.0 * (1L << zoom);
	}

	static double worldX(double lon, double s) {
		return (lon + 180) / 360 * s;
	}

	static double worldY(double lat, double s) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * s;
	}

	static double lon(double wx, double s) {
		double lon = wx / s * 360 - 180;
		return lon - 360 * Math.floor((lon + 180) / 360);
	}

	static double lat(double wy, double s) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * wy / s)));
	}
}
