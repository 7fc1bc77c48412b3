/*
 * Logging wrappers that write to Log only when BuildConfig.DEBUG is true, so release builds emit
 * nothing through them.
 */
package com.galravio.tool;

import android.util.Log;

import com.galravio.baidu.fht.BuildConfig;

/**
 * 调试日志，仅在调试版本输出
 */
public class DEBug {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
