// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

/** 图层上的一个标记点：位置、标题、说明，可带自己的图标 */
public class OverlayItem {
	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;
	private volatile Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/** null = 使用图层的默认图标 */
	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public Drawable getMarker() {
		return mMarker;
	}
}
