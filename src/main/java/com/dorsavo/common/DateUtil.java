/*
 * Turns a yyyy/MM/dd date string into a weekday character with a long or a short prefix. Both
 * public methods share one parse that yields an index from 0 to 6.
 */
package com.dorsavo.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Dates are written yyyy/MM/dd, as ScheduleProvider.getRecentDates gives them.
 */
public class DateUtil {
	private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

	/**
	 * Index into WEEK_DAYS, Sunday first. A date that does not parse throws IllegalArgumentException.
	 */
	private static int dayOfWeek(String date) {
		// Each call builds its own format, so no two calls ever share a SimpleDateFormat instance.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting SUNDAY gives 0 to
		// 6. A Wednesday (4) picks index 3.
		return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	/** The weekday as the programme info shows it, such as "星期三". */
	public static String getWeek(String date) {
		return "星期" + WEEK_DAYS[dayOfWeek(date)];
	}

	/** The short weekday of a grid cell, such as "周三". */
	public static String getDayText(String date) {
		return "周" + WEEK_DAYS[dayOfWeek(date)];
	}
}
