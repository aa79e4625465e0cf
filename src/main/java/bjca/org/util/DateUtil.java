/*
 * Builds the current local date as year, month and day joined by hyphens, with no zero padding, so
 * single-digit months and days stay one digit.
 */
package bjca.org.util;

import java.util.Calendar;

public class DateUtil {
	public static String getDate() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		return (Integer.toString(year)) + "-" + (Integer.toString(month)) + "-"
				+ (Integer.toString(day));
	}
}
