package com.galravio.main.menu;

/**
 * 打开设置界面时传入的 "flag" 类型
 */
public class MenuData {
	public static final int SystemType = 1;// 系统设置
	public static final int vehHistoryType = 2;// 历史轨迹
}
