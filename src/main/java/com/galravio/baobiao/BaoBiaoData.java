/*
 * Integer codes for the report types; the adapter compares its type against these, and ADD_TYPE
 * and WARN_TYPE have no formatting branch there.
 */
package com.galravio.baobiao;

import java.io.Serializable;

public class BaoBiaoData implements Serializable {
	private static final long serialVersionUID = 1L;
	public final static int ADD_TYPE = -1;
	public final static int ACC_TYPE = 0;
	public final static int MILE_TYPE = 1;
	public final static int WARN_TYPE = 2;
	public final static int PARK_TYPE = 3;
	public final static int ZFZ_TYPE = 4;
	public final static int TEMP_TYPE = 5;
	public final static int SPEEDING_TYPE = 6;
	public final static int SKID_TYPE = 7; //刹车
	public final static int FUID_TYPE = 8; //油量
}
