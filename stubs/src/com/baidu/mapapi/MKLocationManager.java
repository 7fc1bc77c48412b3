// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 定位管理器：只记下监听器，没有设备定位，所以从不回调 */
public class MKLocationManager {
	private final List<LocationListener> mListeners = new CopyOnWriteArrayList<LocationListener>();

	MKLocationManager() {
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
	}

	void removeAll() {
		mListeners.clear();
	}
}
