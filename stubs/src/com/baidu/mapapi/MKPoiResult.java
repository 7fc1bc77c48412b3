// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

import java.util.ArrayList;

/** 兴趣点检索结果 */
public class MKPoiResult {
	private final ArrayList<MKPoiInfo> mPois = new ArrayList<MKPoiInfo>();

	public int getCurrentNumPois() {
		return mPois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}
}
