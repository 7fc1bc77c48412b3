// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

/** 一个兴趣点 */
public class MKPoiInfo {
	public GeoPoint pt;
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public String postCode;
}
