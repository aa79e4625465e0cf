/*
 * Time helpers of the week choosers: weeks begin on Monday, as DateUtils' week bounds do.
 */
package com.garbenor.waiqing.utils;

import java.util.Calendar;

public class TimeUtils {

	/** A calendar whose weeks begin on Monday. */
	public static Calendar mondayCalendar() {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		return c;
	}

	/** The Monday (00:00) of week week of year year. */
	public static long getWeekTimeMillis(int year, int week) {
		Calendar c = mondayCalendar();
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.WEEK_OF_YEAR, week);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return c.getTimeInMillis();
	}
}
