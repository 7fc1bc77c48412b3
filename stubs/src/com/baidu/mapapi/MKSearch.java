// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

/** 检索服务：只做初始化，本替身不发出任何检索 */
public class MKSearch {
	public boolean init(BMapManager manager, MKSearchListener listener) {
		return true;
	}
}
