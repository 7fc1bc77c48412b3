// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import android.content.Context;

/** 地图引擎管理器：任何 key 都接受 */
public class BMapManager {
	private final MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mLocationManager = new MKLocationManager(context);
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
		mLocationManager.removeAll();
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
