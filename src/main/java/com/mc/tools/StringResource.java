/*
 * Static notices for IP or port changes, shared globally, initially null.
 */
package com.mc.tools;

public class StringResource {

	public static String noteIPChanged = null;
	public static String notePortChanged = null;
	public static String noteIPChanged_center = null;
	public static String notePortChanged_center = null;
}
