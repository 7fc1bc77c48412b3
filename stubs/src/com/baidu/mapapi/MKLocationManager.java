// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 定位管理器：有监听器时收听设备的 GPS 定位 (Android 的 LocationManager)，在主线程把每个定位交给它们 */
public class MKLocationManager {
	private final List<LocationListener> mListeners = new CopyOnWriteArrayList<LocationListener>();
	private final LocationManager mDevice;
	private final android.location.LocationListener mDeviceListener = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			for (LocationListener l : mListeners) {
				l.onLocationChanged(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {
		mDevice = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
			if (mListeners.size() == 1) {
				mDevice.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mDeviceListener,
						Looper.getMainLooper());
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		if (mListeners.remove(listener) && mListeners.isEmpty()) {
			mDevice.removeUpdates(mDeviceListener);
		}
	}

	void removeAll() {
		mListeners.clear();
		mDevice.removeUpdates(mDeviceListener);
	}

	/** 设备最近一次 GPS 定位，没有则为 null */
	Location getLastKnownLocation() {
		return mDevice.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
}
