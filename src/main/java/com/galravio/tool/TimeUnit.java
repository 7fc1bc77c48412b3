/*
 * Builds, compares and splits "yyyy-MM-dd HH:mm:ss" strings through the shared static instance;
 * compareTimeByDay parses dates with df1 and calls getNextTime for each middle day, giving one
 * [start, end] pair per calendar day.
 */
package com.galravio.tool;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeUnit {
	public static TimeUnit instance = new TimeUnit();
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Returns yesterday's date with the fixed time 00:00:01.
	 */
	public String getPreTime() {// 前一天的日期////////
		String ss = "";
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);// 控制時間
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String newTime = sdf.format(c.getTime());
		ss = newTime + " 00:00:01";
		return ss;
	}

	/**
	 * A null date counts from now, and only the date part is returned.
	 */
	public String getNextTime(Date date, int day) {// 返回day天的日期///////
		Calendar c = Calendar.getInstance();
		if (date != null)
			c.setTime(date);
		c.add(Calendar.DATE, day);// 控制時間
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(c.getTime());
	}

	/**
	 * Returns true only when time1 is strictly earlier; equal times or any parse failure give
	 * false.
	 */
	public Boolean compareTime(String time1, String time2) {// time1是否早于time2////////
		Boolean b;
		try {
			Date d1 = df.parse(time1);
			Date d2 = df.parse(time2);
			long diff = d1.getTime() - d2.getTime();
			if (diff < 0) {
				b = true;
			} else
				b = false;

		} catch (Exception e) {
			System.out.println("时间格式错误`");
			b = false;
		}
		return b;

	}

	public List<String[]> compareTimeByDay(String time1, String time2) {// 以天为单位计算时间差，在分割////////
		List<String[]> list = new ArrayList<String[]>();

		try {
			// df1 reads just the leading date, so both values become midnight and diff is a whole
			// number of days.
			Date d1 = df1.parse(time1);// 按日期（当天0点）算相差天数
			Date d2 = df1.parse(time2);
			long diff = d2.getTime() - d1.getTime();
			// 首日
			if ((diff) / 1000 / 60 / 60 / 24 > 0) {
				String[] arr = new String[2];
				arr[0] = time1.subSequence(0, 10) + " 00:00:01";
				arr[1] = time1.subSequence(0, 10) + " 23:59:59";
				list.add(arr);
			}
			// With a 2-day gap this gives the first-day pair, one middle day (i=0), then the last
			// pair; a same-day or reversed range yields only the last pair.
			for (int i = 0; i < (diff) / 1000 / 60 / 60 / 24 - 1; i++) {
				String[] arr = new String[2];
				String time = getNextTime(d1, i + 1);
				arr[0] = time + " 00:00:01";
				arr[1] = time + " 23:59:59";
				list.add(arr);
			}
			// 末日
			String[] arr = new String[2];
			arr[0] = time2.subSequence(0, 10) + " 00:00:01";
			arr[1] = time2;
			list.add(arr);

		} catch (Exception e) {
			System.out.println("时间格式错误`" + e);
		}

		return list;

	}

	/**
	 * Left-pads a one-character value, so "7" becomes "07".
	 */
	String setTime(String Time) {
		if (Time.length() < 2) {
			Time = "0" + Time;
		}
		return Time;
	}
}
