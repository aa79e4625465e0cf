/*
 * Date formats used on screens. format takes the time in seconds.
 */
package com.garbenor.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

	public static SimpleDateFormat getDateFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault());
	}

	public static SimpleDateFormat getHm() {
		return getDateFormat("HH:mm");
	}

	public static SimpleDateFormat getMd() {
		return getDateFormat("MM月dd日");
	}

	public static SimpleDateFormat getBarsMd() {
		return getDateFormat("MM-dd");
	}

	public static SimpleDateFormat getYM() {
		return getDateFormat("yyyy年MM月");
	}

	public static SimpleDateFormat getYMd() {
		return getDateFormat("yyyy年MM月dd日");
	}

	public static SimpleDateFormat getDirectYMd() {
		return getDateFormat("yyyyMMdd");
	}

	public static SimpleDateFormat getBarsYMd() {
		return getDateFormat("yyyy-MM-dd");
	}

	public static SimpleDateFormat getBarsYMdHm() {
		return getDateFormat("yyyy-MM-dd HH:mm");
	}

	public static SimpleDateFormat getBarsYMdHms() {
		return getDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public static String format(long seconds, DateFormat df) {
		return df.format(new Date(seconds * 1000));
	}

	public static String formatBarsYMdHm(long seconds) {
		return format(seconds, getBarsYMdHm());
	}

	public static String formatMd(long seconds) {
		return format(seconds, getMd());
	}
}
