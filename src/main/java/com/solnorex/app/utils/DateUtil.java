/*
 * Builds date strings with Chinese weekday names: the seven days starting today, and the current
 * timestamp.
 */
package com.solnorex.app.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 从今天起的7天，每项为 "yyyy-MM-dd 星期X"
	 */
	public static String[] dateToWeek() {
		String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		// The weekday name comes from the weeks table, not from the locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		String[] days = new String[7];
		for (int i = 0; i < days.length; i++) {
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
			// weeks. Adding one day at a time lets Calendar roll over months and years.
			days[i] = format.format(calendar.getTime()) + " " + weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/**
	 * 当前系统时间 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getSystemDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
