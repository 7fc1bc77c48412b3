/*
 * Serializable position record for one vehicle. Its getters turn fields into display text using
 * string resources: status strings wrapped at 20 characters, heading as compass text, and mileage
 * divided by 1000 with a km suffix. isOnline treats the record as online when its time is no more
 * than 15 minutes older than the device clock.
 */
package com.galravio.model.center;

import android.content.Context;

import com.galravio.baidu.fht.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Position_Center implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ip;// 车机号
	public String time;// 定位时间
	public int speed = 0;
	public int dir;
	public Double lon;
	public Double lat;
	public int mile = 0;
	public boolean posi;
	public String state = "";// 车辆状态
	public String veh_State = "";// 车辆状态
	public String warn_State = "";// 报警
	public String loginState = ""; // 登录状态
	public static int counter = 0;
	public Boolean isWarn = false;
	public String position_what = "";
	private static long date1;
	private static long date2;
	public int vehId;

	/**
	 * The chosen text is stored in position_what, so later calls return it even if isWarn has
	 * since changed.
	 */
	public String getPosition_what(Context context) {
		if (isWarn)
			position_what = context.getResources().getString(
					R.string.bean_position_warn);
		if (position_what.equals(""))
			position_what = context.getResources().getString(
					R.string.bean_position_common);
		return position_what;
	}

	public String getPosi(Context context) {
		return posi ? context.getResources().getString(R.string.bean_position)
				: context.getResources().getString(R.string.bean_noposition);
	}

	public String getSpeed(Context context) {
		return "" + speed + context.getResources().getString(R.string.bean_speedbytime);
	}

	public String getMile(Context context) {
		// For example, mile 12345 gives "12.345" followed by the km string.
		return "" + Double.valueOf(mile) / 1000 + context.getResources().getString(R.string.bean_km);
	}

	/**
	 * Cuts the text into 20-character lines. A 45-character state gives two full lines and a
	 * 5-character tail; a length that is an exact multiple of 20 ends with a newline and an empty
	 * tail.
	 */
	public String getState() {
		String s = "";
		int l = state.length();
		int i = 0;
		for (i = 0; i < l / 20; i++) {
			s += state.substring(i * 20, (i + 1) * 20) + "\n";
		}
		return s + state.substring(l - l % 20, l);
	}

	public String getVeh_State() {
		String s = "";
		int l = veh_State.length();
		int i = 0;
		for (i = 0; i < l / 20; i++) {
			s += veh_State.substring(i * 20, (i + 1) * 20) + "\n";
		}
		return s + veh_State.substring(l - l % 20, l);
	}

	public String getWarn_State() {
		String s = "";
		int l = warn_State.length();
		int i = 0;
		for (i = 0; i < l / 20; i++) {
			s += warn_State.substring(i * 20, (i + 1) * 20) + "\n";
		}
		return s + warn_State.substring(l - l % 20, l);
	}

	/**
	 * Exact axis headings return a plain name. Headings between axes return the quadrant name plus
	 * the offset from its first axis, so 135 gives the east-south text, 45 and the degree text.
	 * Values outside 0 to 360 return null.
	 */
	public String getDir(Context context) {
		if (dir == 0 || dir == 360)
			return context.getResources().getString(R.string.bean_north);
		if (dir == 90)
			return  context.getResources().getString(R.string.bean_east);
		if (dir == 180)
			return  context.getResources().getString(R.string.bean_south);

		if (dir == 270)
			return context.getResources().getString(R.string.bean_west);// 西
		if (dir > 0 && dir < 90)
			return context.getResources().getString(R.string.bean_northeast) + dir + context.getResources().getString(R.string.bean_degree);// 北东
		if (dir > 90 && dir < 180)
			return context.getResources().getString(R.string.bean_eastsouth) + (dir - 90) + context.getResources().getString(R.string.bean_degree);// 东南
		if (dir > 180 && dir < 270)
			return context.getResources().getString(R.string.bean_southwest) + (dir - 180) + context.getResources().getString(R.string.bean_degree);// 南西
		if (dir > 270 && dir < 360)
			return context.getResources().getString(R.string.bean_westnorth) + (dir - 270) + context.getResources().getString(R.string.bean_degree);// 西北
		return null;

	}

	public Boolean isOnline() {
		System.out.println("----isOnline");
		Boolean isOnline = false;
		// Online means compareTime did not find the record stale.
		if (!compareTime(time))
			isOnline = true;
		else
			isOnline = false;
		return isOnline;
	}

	public String getTime() {
		// A 17-character time has a two-digit year; "20" is added to make the full 19-character
		// form.
		return time.length() == 17 ? "20" + time : time;
	}

	Boolean compareTime(String time) {
		Boolean b = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1;
		Date d2;
		int diffNums;
		String Nowtime;
		System.out.println("-----判断是否在线");
		try {
			Nowtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());

			// A time that is not 19 characters long gets the first two digits of the current year
			// put in front.
			if (time.length() != 19) {
				d1 = df.parse(Nowtime.substring(0, 2) + time);
			} else
				d1 = df.parse(time);

			d2 = df.parse(Nowtime);
			// Minutes are truncated. More than 15 minutes counts as stale, while a time in the
			// future gives a negative value and counts as online.
			diffNums = (int) ((d2.getTime() - d1.getTime()) / 1000 / 60); // 转化为分钟

			if (diffNums > 15) {
				b = true;
			}
		} catch (Exception e) {
			System.out.println("时间格式错误`");
			b = true;// 时间不明：按不在线
		}
		return b;
	}
}
