/*
 * Maps a horizontal position x across a given width to a value from 2 to 10: in the left quarter
 * the value rises toward the left edge, in the right quarter it rises toward the right edge, and
 * anywhere in the middle half it is 2.
 */
package com.galravio.main.panel;

public class Record {
	
	/**
	 * Each quarter is cut into tenths. For example, with width 400 the quarter is 100, so x=5
	 * gives 10, x=15 gives 9, x=395 (95 past 300, above 90) gives 10, and x=200 falls to the final
	 * else and gives 2.
	 */
	public int getDegrees(float x, float width) {
		int degress = 2;
		if (x < (width / 4) / 10) {
			degress = 10;
		} else if (x < (width / 4) / 5) {
			degress = 9;
		} else if (x < (width / 4) * 3 / 10) {
			degress = 8;
		} else if (x < (width / 4) * 2 / 5) {
			degress = 7;
		} else if (x < (width / 4) * 5 / 10) {
			degress = 6;
		} else if (x < (width / 4) * 3 / 5) {
			degress = 5;

		} else if (x < (width / 4) * 7 / 10) {
			degress = 4;

		} else if (x < (width / 4) * 4 / 5) {
			degress = 3;

		} else if (x < (width / 4) * 9 / 10) {
			// The last two tenths of the left quarter both give 2, the same as the middle.
			degress = 2;

		} else if (x < width / 4) {
			degress = 2;

		} else if (x - width * 3 / 4 > (width / 4) * 9 / 10) {
			degress = 10;
		} else if (x - width * 3 / 4 > (width / 4) * 4 / 5) {
			degress = 9;
		} else if (x - width * 3 / 4 > (width / 4) * 7 / 10) {
			degress = 8;
		} else if (x - width * 3 / 4 > (width / 4) * 3 / 5) {
			degress = 7;
		} else if (x - width * 3 / 4 > (width / 4) * 5 / 10) {
			degress = 6;
		} else if (x - width * 3 / 4 > (width / 4) * 2 / 5) {
			degress = 5;

		} else if (x - width * 3 / 4 > (width / 4) * 3 / 10) {
			degress = 4;

		} else if (x - width * 3 / 4 > (width / 4) / 5) {
			degress = 3;

		} else if (x - width * 3 / 4 > (width / 4) / 10) {
			degress = 2;

		} else {
			degress = 2;
		};
		return degress;
	}
}
