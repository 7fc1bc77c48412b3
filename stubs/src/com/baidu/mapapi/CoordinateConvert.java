// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import android.os.Bundle;

/**
 * 坐标转换。真正的 WGS84 -> 百度坐标偏移是私有算法；本替身的地图不画底图，
 * 所有点都按同一坐标系画，所以转换保持点不变。
 */
public class CoordinateConvert {

	public static Bundle fromWgs84ToBaidu(GeoPoint p) {
		Bundle b = new Bundle();
		if (p != null) {
			b.putInt("x", p.getLongitudeE6());
			b.putInt("y", p.getLatitudeE6());
		}
		return b;
	}

	public static GeoPoint bundleDecode(Bundle b) {
		if (b == null || !b.containsKey("x") || !b.containsKey("y")) {
			return null;
		}
		return new GeoPoint(b.getInt("y"), b.getInt("x"));
	}
}
