// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import android.graphics.Canvas;

/** 地图图层基类 */
public abstract class Overlay {
	/** 图层所在的地图 (加入 getOverlays() 或第一次绘制时记下)，populate() 用它来重绘 */
	volatile MapView mMapView;

	/** 每帧先以 shadow=true、再以 shadow=false 调用 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** 点击地图时由最上层图层往下调用，返回 true 表示已处理 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
