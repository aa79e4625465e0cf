/*
 * Provides static date helpers built on Calendar and a set of shared SimpleDateFormat instances
 * with the Chinese locale. It offers span constants in milliseconds, day start and end, dates
 * built from 1-based months, adding days or hours and minutes, and parsing or formatting with
 * fixed patterns. The relative display methods compare a date with the current clock by formatting
 * both as yyyy-MM-dd or yyyy and comparing the strings. They then pick the first matching pattern
 * among today, yesterday, this week and this year. Every formatter is one static instance shared
 * by all callers, and results use the default time zone.
 */
package velvirio.cn.sc_base;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 时间操作类
 */
public final class DateUtils {
    /**
     * All span constants are in milliseconds, so they can be added to or divided into
     * Date.getTime() values directly.
     */
    public static final long ONE_MINUTE = 60 * 1000L; // 一分钟
    public static final long HALF_HOUR = 30 * ONE_MINUTE; // 半小时
    public static final long MINUTE_15 = 15 * 60 * 1000L; // 15分钟
    public static final long ONE_HOUR = 60 * ONE_MINUTE; // 一小时
    public static final long ONE_DAY = 24 * ONE_HOUR; // 一天
    public static final long ONE_WEEK = 7 * ONE_DAY; // 一周
    public static final long ONE_SECOND = 1000L;
    /**
     * Shared pattern instances; the parse and format methods below route through them instead of
     * creating a formatter per call.
     */
    private static final SimpleDateFormat SDF_TIME_MILLIS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private static final SimpleDateFormat SDF_YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static final SimpleDateFormat SDF_YMDHMS_2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    private static final SimpleDateFormat SDF_YMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private static final SimpleDateFormat SDF_YMDHM2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
    private static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat SDF_MDHM = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    /**
     * Same pattern as SDF_DATE; the day comparison helpers use SDF_DATE, while convertDateString
     * uses this one for display.
     */
    private static final SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat SDF_MD = new SimpleDateFormat("MM-dd", Locale.CHINA);
    private static final SimpleDateFormat SDF_HM = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private static final SimpleDateFormat SDF_YEAR = new SimpleDateFormat("yyyy", Locale.CHINA);
    private static final SimpleDateFormat SDF_WEEK = new SimpleDateFormat("E HH:mm", Locale.CHINA);
    private static final SimpleDateFormat SDF_WEEK_DATE = new SimpleDateFormat("E", Locale.CHINA);

    /**
     * Public formatters for elapsed durations; reckonByTime builds the same mm:ss and HH:mm:ss
     * shapes by hand from a millisecond count.
     */
    public static final SimpleDateFormat DURATION_MINUTE_FMT = new SimpleDateFormat("mm:ss", Locale.CHINA);
    public static final SimpleDateFormat DURATION_HOUR_FMT = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    /**
     * 获取传入时间的0时
     *
     * @param date
     * @return
     */
    public static Date dayBegin(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Clearing all four time fields keeps the date part, so 14:30:12.345 on any day becomes
        // 00:00:00.000 on that same day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 获取传入时间的23:59:59.999
     *
     * @param date
     * @return
     */
    public static Date dayEnd(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Together with dayBegin this gives an inclusive range covering the whole calendar day of
        // the input.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * 构造新日期, 月份从1开始
     *
     * @param year  年
     * @param month 月
     * @param day   日
     * @return
     */
    public static Date newDate(int year, int month, int day) {
        return newDate(year, month, day, 0, 0, 0, 0);
    }

    /**
     * 构造新日期, 月份从1开始
     *
     * @param year   年
     * @param month  月
     * @param day    日
     * @param hour   时
     * @param minute 分
     * @return
     */
    public static Date newDate(int year, int month, int day, int hour, int minute) {
        return newDate(year, month, day, hour, minute, 0, 0);
    }

    public static Date newDate(int year, int month, int day, int hour, int minute, int second) {
        return newDate(year, month, day, hour, minute, second, 0);
    }

    public static Date newDate(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so month 1 maps to January; out-of-range values such as day
        // 32 roll into the next month because the calendar is lenient by default.
        calendar.set(year, month - 1, day, hour, minute, second);
        // set(year, ..., second) leaves the millisecond field of getInstance at the current time,
        // so it must be set explicitly or results would differ between calls.
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    /**
     * 增加天
     *
     * @param date
     * @param day
     * @return
     */
    public static Date addDay(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Negative values move backwards; Calendar.add carries month and year boundaries, so
        // adding 1 to the last day of a month gives the first of the next.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /**
     * 增加时间
     *
     * @param date
     * @param hour   小时
     * @param minute 分钟
     * @return
     */
    public static Date addHourMinute(Date date, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Hours and minutes are added separately and each carries over, so 23:50 plus 0 hours and
        // 15 minutes becomes 00:05 on the next day.
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        calendar.add(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * 格式化字符串为时间, 失败返回 null
     *
     * @param dateFormat
     * @param dateStr
     * @return
     */
    public static synchronized Date timeParser(DateFormat dateFormat, String dateStr) {
        // Any exception, including a null string or text not matching the pattern, is swallowed
        // and returned as null, so callers must null-check.
        try {
            return dateFormat.parse(dateStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 时间转字符串, 失败返回 null
     *
     * @param dateFormat
     * @param date
     * @return
     */
    public static synchronized String timeFormat(DateFormat dateFormat, Date date) {
        // A null date makes format throw, which is caught and returned as null.
        try {
            return dateFormat.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 格式化字符串为时间 精度到毫秒
     *
     * @param dateStr
     * @return
     */
    public static Date parserTimeMillisec(String dateStr) {
        return DateUtils.timeParser(DateUtils.SDF_TIME_MILLIS, dateStr);
    }

    /**
     * 将时间格式化为字符串 精度到毫秒
     *
     * @param date
     * @return
     */
    public static String formatTimeMillisec(Date date) {
        return DateUtils.timeFormat(DateUtils.SDF_TIME_MILLIS, date);
    }

    /**
     * 格式化字符串为时间 精度到秒
     *
     * @param dateStr
     * @return
     */
    public static Date parserTimeSecond(String dateStr) {
        return DateUtils.timeParser(DateUtils.SDF_YMDHMS, dateStr);
    }

    /**
     * 将时间格式化为字符串 精度到秒
     *
     * @param date
     * @return
     */
    public static String formatTimeSecond(Date date) {
        return DateUtils.timeFormat(DateUtils.SDF_YMDHMS, date);
    }

    public static synchronized String currTimeS2() {
        return SDF_YMDHMS_2.format(new Date());
    }

    /**
     * 将时间格式化为字符串 精度到分钟
     *
     * @param date
     * @return
     */
    public static synchronized String formatDetail2(Date date) {
        // Unlike formatTimeSecond, this and the next formatters call format directly, so a null
        // date throws instead of returning null.
        return SDF_YMDHM.format(date);
    }

    /**
     * 将时间格式化为字符串 精度到天
     *
     * @param date
     * @return
     */
    public static synchronized String formatDay(Date date) {
        return SDF_DATE.format(date);
    }

    /**
     * 将时间格式化为字符串 精度到分钟
     *
     * @param date
     * @return
     */
    public static synchronized String formatHourMin(Date date) {
        return SDF_HM.format(date);
    }

    public static String reckonByTime(long time) {
        long hour = 0;
        long minutes = 0;
        long second = 0;
        // Negative spans are clamped so they print as 00:00.
        if (time < 0) time = 0;
        // Hours, then minutes, then seconds are peeled off by integer division, and leftover
        // milliseconds are dropped: 3,725,000 ms gives 1 h, the remaining 125,000 ms give 2 min,
        // and the remaining 5,000 ms give 5 s.
        hour = time / ONE_HOUR;
        time -= hour * ONE_HOUR;
        minutes = time / ONE_MINUTE;
        time -= minutes * ONE_MINUTE;
        second = time / ONE_SECOND;
        // Under one hour the hour part is omitted, so 125,000 ms prints as 02:05 and 3,725,000 ms
        // as 01:02:05; each part is zero-padded to two digits, and hours of 100 or more print in
        // full.
        if (hour < 1) {
            return (minutes > 9 ? "" : "0") + minutes
                    + ":" + (second > 9 ? "" : "0") + second;
        }
        return (hour > 9 ? "" : "0") + hour
                + ":" + (minutes > 9 ? "" : "0") + minutes
                + ":" + (second > 9 ? "" : "0") + second;
    }

    /**
     * 转换计时时间 转换为 13:14时的格式
     *
     * @param date
     * @return
     */
    public static synchronized String convertTimeString(Date date) {
        // Null gives an empty string rather than an exception.
        if (date == null) return "";
        // Checks run from the narrowest window outward, so a date from today never reaches the
        // yesterday or year branches; a future date that is not today falls through to the year
        // checks.
        if (DateUtils.isSameDay(date)) {
            return SDF_HM.format(date);
        } else if (DateUtils.isYesterday(date)) {
            return "昨天 " + SDF_HM.format(date);
        } else if (DateUtils.isTheDayBeforYesterday(date)) {
            return "前天 " + SDF_HM.format(date);
        } else {
            if (DateUtils.isSameYear(date)) {
                return SDF_MDHM.format(date);
            } else {
                return SDF_YMDHM.format(date);
            }
        }
    }

    public static synchronized String convertTimeString2(Date date) {
        if (date == null) return "";
        if (DateUtils.isSameDay(date)) {
            return SDF_HM.format(date);
        } else if (date.after(DateUtils.getMondayOFWeek())) {
            // Within this week only the weekday name is shown, without the time.
            return SDF_WEEK_DATE.format(date);
        } else {
            if (DateUtils.isSameYear(date)) {
                return SDF_MDHM.format(date);
            } else {
                return SDF_YMDHM2.format(date);
            }
        }
    }

    /**
     * 转换为日期显示格式
     *
     * @param date
     * @return
     */
    public static synchronized String convertDateString(Date date) {
        if (date == null) return "";
        if (DateUtils.isSameDay(date)) {
            return "今天";
        } else if (date.after(DateUtils.getMondayOFWeek())) {
            // Here the weekday name is shown with HH:mm, while convertTimeString2 shows the name
            // alone.
            return SDF_WEEK.format(date);
        } else {
            if (DateUtils.isSameYear(date)) {
                return SDF_MD.format(date);
            } else {
                return SDF_YMD.format(date);
            }
        }
    }

    public static synchronized boolean isSameDay(Date day) {
        Date today = new Date();
        // Comparing yyyy-MM-dd strings ignores the time of day, so 00:01 and 23:59 of the same day
        // both match.
        return DateUtils.SDF_DATE.format(day).equals(DateUtils.SDF_DATE.format(today));
    }

    /**
     * 判断一个时间是不是今年
     *
     * @param day
     * @return
     */
    public static synchronized boolean isSameYear(Date day) {
        Date today = new Date();
        // The same string comparison as isSameDay, but on the year only.
        if (DateUtils.SDF_YEAR.format(day).equals(DateUtils.SDF_YEAR.format(today))) return true;
        return false;
    }

    private static boolean isYesterday(Date day) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Subtracting one day from now before comparing day strings keeps month and year rollover
        // right: on the first of a month, the last day of the previous month matches.
        calendar.add(Calendar.DATE, -1);
        return DateUtils.SDF_DATE.format(day).equals(DateUtils.SDF_DATE.format(calendar.getTime()));
    }

    private static boolean isTheDayBeforYesterday(Date day) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.add(Calendar.DATE, -2);
        return DateUtils.SDF_DATE.format(day).equals(DateUtils.SDF_DATE.format(calendar.getTime()));
    }

    /**
     * 返回本周星期一的0时
     *
     * @return
     */
    public static Date getMondayOFWeek() {
        int mondayPlus = getMondayPlus();
        GregorianCalendar calendar = new GregorianCalendar();
        // Shifts now by the day offset and resets it to the start of that day, so the result is
        // Monday at midnight.
        calendar.add(GregorianCalendar.DATE, mondayPlus);
        return dayBegin(calendar.getTime());
    }

    /**
     * 获得当前日期与本周一相差的天数
     *
     * @return
     */
    private static int getMondayPlus() {
        Calendar cd = Calendar.getInstance();
        // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1; // 因为按中国礼拜一作为第一天所以这里减1
        // On Wednesday DAY_OF_WEEK is 4, so dayOfWeek becomes 3 and the offset is 1 - 3 = -2. On
        // Monday dayOfWeek is 1 and the offset is 0.
        if (dayOfWeek == 1) {
            return 0;
        } else {
            return dayOfWeek == 0 ? -6 : 1 - dayOfWeek;
        }
    }
}
