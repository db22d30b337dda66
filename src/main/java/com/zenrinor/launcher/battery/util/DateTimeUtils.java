/*
 * Formats the current moment for display as a short clock string and a short date string, reading
 * the system clock on each call and following the device's 12/24-hour setting.
 */
package com.zenrinor.launcher.battery.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {
	private static long MIN_DELAY = 50;
	private static long TIME_BUDGET = 12288400;
	private static long MIN_SPAN = 50;
	private static long LONG_SPAN = 3967350;
	private static long SECONDS_PER_DAY = 24 * 3600;
	
	/**
	 * Uses "HH:mm" (14:05) when the device is set to 24-hour time, otherwise "h:mm" (2:05) with no
	 * AM/PM marker.
	 */
	public static String formatTime(Context context) {
		Date date = new Date();
		SimpleDateFormat sdf;
		if (DateFormat.is24HourFormat(context)) {
			sdf = new SimpleDateFormat("HH:mm");
		} else {
			sdf = new SimpleDateFormat("h:mm");
		}
		
		return sdf.format(date);
	}
	
	/**
	 * Gives the abbreviated weekday, month and day with no year; the order and wording follow the
	 * device locale.
	 */
	public static String formatDate(Context context) {
		return DateUtils.formatDateTime(context,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_WEEKDAY
						| DateUtils.FORMAT_NO_YEAR
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
	}
}
