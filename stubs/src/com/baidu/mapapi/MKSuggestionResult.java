// Stand-in for the Baidu map SDK 2.x (com.baidu.mapapi): no tiles, no key check, no network.
package com.baidu.mapapi;

/** 检索结果类型 (本替身从不产生) */
public class MKSuggestionResult {
}
