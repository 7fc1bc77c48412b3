/*
 * Gathers version and device details: the app's own package info, read once in the constructor;
 * the phone number from TelephonyManager; and the model and OS values from Build.
 */
package com.galravio.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class CheckUpdateApp {

	PackageInfo info;
	TelephonyManager phoneMgr;
	Context context;

	public CheckUpdateApp(Context context) {
		this.context = context;
		PackageManager manager = context.getPackageManager();
		phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, info stays null, and getVersionName and getVersionCode depend
			// on it being set.
			e.printStackTrace();
		}
	}

	public String getVersionName() {
		return info.versionName;
	}

	public int getVersionCode() {
		return info.versionCode;
	}

	public String getMobileName() {
		return android.os.Build.MODEL;
	}

	public String getMobileNum() {
		// Appending "" turns a null number into the string "null".
		return phoneMgr.getLine1Number() + "";
	}

	public String getSdkCode() {
		return android.os.Build.VERSION.SDK + "";
	}

	public String getOsCode() {
		return android.os.Build.VERSION.RELEASE + "";
	}
}
