// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import android.app.Activity;

/** 含地图的 Activity 基类 */
public abstract class MapActivity extends Activity {
	private BMapManager mMapManager;

	public boolean initMapActivity(BMapManager manager) {
		mMapManager = manager;
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
