/*
 * Calendar arithmetic on millisecond times (local time zone); weeks start on Monday.
 */
package com.garbenor.utils;

import java.util.Calendar;

public class DateUtils {

	/** A Calendar per thread, reset to now on each get. */
	public static final ThreadLocal<Calendar> ThreadLocalCalendar = new ThreadLocal<Calendar>() {
		@Override
		protected Calendar initialValue() {
			return Calendar.getInstance();
		}

		@Override
		public Calendar get() {
			Calendar c = super.get();
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.setTimeInMillis(System.currentTimeMillis());
			return c;
		}
	};

	private static Calendar at(long time) {
		Calendar c = ThreadLocalCalendar.get();
		c.setTimeInMillis(time);
		return c;
	}

	private static void zeroDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/** Monday 00:00 of the week of time. */
	public static long getWeekFirstDay(long time) {
		Calendar c = at(time);
		zeroDay(c);
		int dow = c.get(Calendar.DAY_OF_WEEK);
		int back = (dow + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return c.getTimeInMillis();
	}

	/** Sunday 00:00 of the week of time. */
	public static long getWeekLastDay(long time) {
		Calendar c = at(getWeekFirstDay(time));
		c.add(Calendar.DAY_OF_MONTH, 6);
		return c.getTimeInMillis();
	}

	public static boolean isDateDayEqual(long t1, long t2) {
		Calendar c = at(t1);
		int y = c.get(Calendar.YEAR), d = c.get(Calendar.DAY_OF_YEAR);
		c.setTimeInMillis(t2);
		return y == c.get(Calendar.YEAR) && d == c.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isToday(long time) {
		return isDateDayEqual(time, System.currentTimeMillis());
	}

	public static boolean isYestoday(long time) {
		return isDateDayEqual(getTimeNextDay(time, 1), System.currentTimeMillis());
	}

	public static boolean isInSameYear(long t1, long t2) {
		Calendar c = at(t1);
		int y = c.get(Calendar.YEAR);
		c.setTimeInMillis(t2);
		return y == c.get(Calendar.YEAR);
	}

	public static boolean isInCurrentYear(long time) {
		return isInSameYear(time, System.currentTimeMillis());
	}

	public static long getTimeNextDay(long time, int days) {
		Calendar c = at(time);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	public static long getTimeNextDay(long time) {
		return getTimeNextDay(time, 1);
	}

	public static long getTimeNextMonth(long time) {
		Calendar c = at(time);
		c.add(Calendar.MONTH, 1);
		return c.getTimeInMillis();
	}

	public static long getTimePrevMonth(long time) {
		Calendar c = at(time);
		c.add(Calendar.MONTH, -1);
		return c.getTimeInMillis();
	}
}
