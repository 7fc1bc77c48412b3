/*
 * Serializable record for one report row; the adapter reads only the fields its report type needs,
 * parsing all_time as whole seconds and showing the four temperatures as text.
 */
package com.galravio.baobiao;

import com.galravio.vehcile.bean.Vehcile;

import java.io.Serializable;

public class BaoBiaoBean  implements Serializable {
	private static final long serialVersionUID = 1L;
	public int vehId;
	public Vehcile vehcile;
	public String start_time;
	public String end_time;
	public double start_read;
	public double end_read;
	public double mileage;
	public String all_time;
	
	public String zfz_state;
	
	public String Temp1;
	public String Temp2;
	public String Temp3;
	public String Temp4;
	
	public int skidType;
	public int speeding;
	public double lon;
	public double lat;
	public double vol;
	public double oil;
}
