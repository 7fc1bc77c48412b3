/*
 * Wheel adapter over the consecutive integers min..max inclusive, each formatted in the US locale
 * so the digits stay ASCII.
 */
package com.galravio.main.panel.wheelview;

import java.util.Locale;

/**
 * 数字滚轮适配器：min 到 max，按 format 格式化（如 "%02d月"）
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int min;
	private int max;
	private String format;

	public NumericWheelAdapter(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// min 1 and max 12 give 12 items.
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			// An out-of-range index gives null, which WheelView skips when it measures and draws.
			return null;
		}
		return String.format(Locale.US, format, min + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
