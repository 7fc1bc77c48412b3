/*
 * Builds an AlertDialog of year, month and day wheels, plus hour and minute wheels when a time is
 * wanted, laid side by side by weight. Wheel indexes map to values by offset: the year is minYear
 * plus the index, month and day are the index plus 1, and hour and minute are the index itself. A
 * shared listener rebuilds the day wheel whenever year or month changes. OK formats the selection
 * for the callback, while the exit button and cancel both report null. The wheel fields are
 * replaced on each show, so one instance serves one dialog at a time.
 */
package com.galravio.tool;

import java.util.Calendar;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galravio.baidu.fht.R;
import com.galravio.main.panel.wheelview.NumericWheelAdapter;
import com.galravio.main.panel.wheelview.OnWheelChangedListener;
import com.galravio.main.panel.wheelview.WheelView;

/**
 * 滚轮式日期、时间选择对话框
 */
public class MyTimeWheel {
	private static final int YEAR_BEFORE = 20;// 可选年份：今年前 20 年到后 5 年
	private static final int YEAR_AFTER = 5;

	/**
	 * 选择结果回调，取消时为 null
	 */
	public interface OnTimePikerCallBack {
		void callBack(String time);
	}

	private Context context;
	private int minYear;
	private WheelView year, month, day, hour, mins;

	public MyTimeWheel(Context context) {
		this.context = context;
	}

	/**
	 * 选择日期，回调 "yyyy-MM-dd"
	 */
	public void showDatePiker(OnTimePikerCallBack cb) {
		show(false, cb);
	}

	/**
	 * 选择日期和时间，回调 "yyyy-MM-dd HH:mm:ss"（秒为 00）
	 */
	public void showTimePiker(OnTimePikerCallBack cb) {
		show(true, cb);
	}

	private void show(final boolean withTime, final OnTimePikerCallBack cb) {
		Calendar now = Calendar.getInstance();
		// The year wheel spans the current year minus 20 through plus 5, which is 26 entries,
		// opening on index 20.
		minYear = now.get(Calendar.YEAR) - YEAR_BEFORE;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		year = addWheel(layout, minYear, minYear + YEAR_BEFORE + YEAR_AFTER,
				"%d年", now.get(Calendar.YEAR) - minYear, 1.4f);
		// Calendar.MONTH is 0-based, which matches the wheel index for months 1..12.
		month = addWheel(layout, 1, 12, "%02d月", now.get(Calendar.MONTH), 1f);
		// daysOfMonth reads the year and month wheels, so it has to run after both exist.
		day = addWheel(layout, 1, daysOfMonth(), "%02d日",
				now.get(Calendar.DAY_OF_MONTH) - 1, 1f);
		// 年、月变化时更新当月天数
		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The index is read before the rebuild and then clamped by setCurrentItem: day 31
				// (index 30) becomes 30 in a 30-day month.
				int cur = day.getCurrentItem();
				day.setAdapter(new NumericWheelAdapter(1, daysOfMonth(), "%02d日"));
				day.setCurrentItem(cur);
			}
		};
		year.addChangingListener(dayUpdater);
		month.addChangingListener(dayUpdater);
		if (withTime) {
			hour = addWheel(layout, 0, 23, "%02d时", now.get(Calendar.HOUR_OF_DAY), 1f);
			mins = addWheel(layout, 0, 59, "%02d分", now.get(Calendar.MINUTE), 1f);
		}

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(withTime ? "选择时间" : "选择日期")
				.setView(layout)
				.setPositiveButton(R.string.queding,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// With minYear plus 20 as the year and indexes 2 and 14, the
								// result is that year followed by "-03-15".
								String time = String.format(Locale.US, "%04d-%02d-%02d",
										minYear + year.getCurrentItem(),
										month.getCurrentItem() + 1,
										day.getCurrentItem() + 1);
								if (withTime) {
									// Seconds are always 00.
									time += String.format(Locale.US, " %02d:%02d:00",
											hour.getCurrentItem(), mins.getCurrentItem());
								}
								cb.callBack(time);
							}
						})
				.setNegativeButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cb.callBack(null);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cb.callBack(null);
					}
				}).create();
		dialog.show();
	}

	private WheelView addWheel(LinearLayout layout, int min, int max,
			String format, int current, float weight) {
		WheelView wheel = new WheelView(context);
		wheel.setAdapter(new NumericWheelAdapter(min, max, format));
		wheel.setCurrentItem(current);
		// Width 0 with a weight lets the weights share the row; the year wheel's 1.4 gives its
		// longer text more room.
		layout.addView(wheel, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		return wheel;
	}

	// 所选年月的天数
	private int daysOfMonth() {
		Calendar c = Calendar.getInstance();
		// clear() drops the time fields, so only the given year, the 0-based month and day 1 are
		// set.
		c.clear();
		c.set(minYear + year.getCurrentItem(), month.getCurrentItem(), 1);
		// February gives 28 or 29 depending on the year.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
