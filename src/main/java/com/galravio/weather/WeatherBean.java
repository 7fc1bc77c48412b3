/*
 * Holds one reading of current weather as strings and formats it into a localized multi-line
 * summary.
 */
package com.galravio.weather;

import android.content.Context;

import com.galravio.baidu.fht.R;

public class WeatherBean {
	String weather;// 天气
	String tem;// 温度
	String humidity;// 湿度
	String wind_condition;// 风向
	String icon;
	String day_of_week;

	/**
	 * Only temperature gets a unit; humidity and wind are shown raw, and unset fields print as
	 * "null".
	 */
	public String toString(Context context) {
		return context.getString(R.string.weather) + "： " + weather + "\n"
				+ context.getString(R.string.weather_tem) + "： " + tem + "℃"
				+ "\n" + humidity + "\n" + wind_condition;
	}
}
