/*
 * Date helpers with millisecond constants, Calendar arithmetic in the default time zone, and
 * fixed-pattern formatting and parsing through shared static SimpleDateFormat instances. There are
 * also display strings whose format depends on how recent a date is relative to the current clock.
 * The relative formatters share isSameDay, isSameYear and getMondayOFWeek, so all three classify
 * "today" and "this week" the same way.
 */
package cn.velvirio.sc_uni_app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateUtils {
    /**
     * All durations are in milliseconds, matching Date and System.currentTimeMillis.
     */
    public final static long ONE_DAY =      1000L * 60L * 60L * 24L;
    public final static long ONE_WEEK =     1000L * 60L * 60L * 24L * 7L;
    public final static long ONE_HOUR =     1000L * 60L * 60L;
    public final static long HALF_HOUR =    1000L * 60L * 30L;
    public final static long MINUTE_15 =    1000L * 60L * 15L;
    public final static long ONE_MINUTE =   1000L * 60L;
    public final static long ONE_SECOND =   1000L;

    public final static SimpleDateFormat DURATION_MINUTE_FMT = new SimpleDateFormat("mm:ss", Locale.CHINA);
    public final static SimpleDateFormat DURATION_HOUR_FMT = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);


    /**
     * Keeps the calendar day in the default time zone and zeroes the time fields; dayEnd sets the
     * last millisecond of the same day instead.
     */
    public static Date dayBegin(Date value) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date dayEnd(Date value) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    public static Date newDate(int year, int month, int date) {
        return newDate(year, month, date, 0, 0, 0, 0);
    }

    public static Date newDate(int year, int month, int date, int hourOfDay, int minute) {
        return newDate(year, month, date, hourOfDay, minute, 0, 0);
    }

    public static Date newDate(int year, int month, int date, int hourOfDay, int minute, int second) {
        return newDate(year, month, date, hourOfDay, minute, second, 0);
    }


    /**
     * The month argument is 1-based and is shifted to Calendar's 0-based month. The lenient
     * Calendar rolls overflow forward, so month 13 becomes January of the following year.
     */
    public static Date newDate(int year, int month, int date, int hourOfDay, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, date, hourOfDay, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    public static Date addDay(Date value,int count) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        // A negative count moves backwards; Calendar carries across month and year boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, count);
        return calendar.getTime();
    }

    public static Date addHourMinute(Date value,int hours,int minutes) {
        Calendar c = Calendar.getInstance();
        c.setTime(value);
        // The two amounts are added in turn, so 90 minutes carries into the hour field, as 1 hour
        // 30 minutes would.
        c.add(Calendar.HOUR_OF_DAY, hours);
        c.add(Calendar.MINUTE, minutes);
        return c.getTime();
    }

    private static final SimpleDateFormat SDF_YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static final SimpleDateFormat SDF_YMDHMS_2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    private static final SimpleDateFormat SDF_YMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private static final SimpleDateFormat SDF_YMDHM2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
    private static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat SDF_MDHM = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    private static final SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat SDF_MD = new SimpleDateFormat("MM-dd", Locale.CHINA);
    private static final SimpleDateFormat SDF_HM = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private static final SimpleDateFormat SDF_YEAR = new SimpleDateFormat("yyyy", Locale.CHINA);
    /**
     * The E pattern prints the weekday name in the Chinese locale, and convertDateString appends
     * the time to it.
     */
    private static final SimpleDateFormat SDF_WEEK = new SimpleDateFormat("E HH:mm", Locale.CHINA);
    private static final SimpleDateFormat SDF_WEEK_DATE = new SimpleDateFormat("E", Locale.CHINA);
    /**
     * Returns null instead of throwing when the text does not match the yyyy-MM-dd HH:mm:ss
     * pattern.
     */
    public static synchronized Date parserDetail(String value) {
        try {
            return SDF_YMDHMS.parse(value);
        } catch (ParseException e1) {
            return null;
        }
    }
    public static synchronized String formatDetail(Date value) {
        return SDF_YMDHMS.format(value);
    }

    public static synchronized String currTimeS2(){
        return SDF_YMDHMS_2.format(new Date());
    }

    public static synchronized String formatDetail2(Date value) {
        return SDF_YMDHM.format(value);
    }

    public static synchronized String formatDay(Date value) {
        return SDF_DATE.format(value);
    }

    public static synchronized String formatHourMin(Date value) {
        return SDF_HM.format(value);
    }

    public static synchronized String currTimeS3(){
        return SDF_YMDHMS_2.format(new Date());
    }

    /**
     * The argument is in milliseconds despite its name, and negative values clamp to 0. For
     * example, 3,725,000 gives Hour 1, leaving 125,000. That gives Minute 2, leaving 5,000, and
     * Second 5, so the result is "01:02:05". Below one hour, 59,000 gives "00:59".
     */
    public static String reckonByTime(long sec) {

        sec = sec < 0 ? 0 : sec;
        long Hour = sec / 3600000;
        sec = sec - 3600000 * Hour;
        long Minute = (sec / 60000);
        sec = sec - 60000 * Minute;
        long Second = sec / 1000;
        if(Hour<1){
            return (Minute>9?"":"0") + Minute + ":" + (Second>9?"":"0") + Second;
        }
        return (Hour>9?"":"0") + Hour + ":" + (Minute>9?"":"0") + Minute + ":" + (Second>9?"":"0") + Second;
    }


    public static synchronized String convertTimeString(Date value){
        // A null date yields an empty string. Today's dates show only HH:mm; all others show the
        // full date with minutes.
        if(value==null) return "";
        if(isSameDay(value)){
            return SDF_HM.format(value);
        }else{
            return SDF_YMDHM.format(value);
        }

    }

    /**
     * Checks run from most to least recent: today shows HH:mm, and later this week shows only the
     * weekday name. Earlier in this year shows month-day with time, and older dates use the
     * slash-separated full form.
     */
    public static synchronized String convertTimeString2(Date value){
        if(value==null) return "";
        if(isSameDay(value)){
            return SDF_HM.format(value);
        }else if(value.after(getMondayOFWeek())){
            return SDF_WEEK_DATE.format(value);
        }else if(isSameYear(value)){
            return SDF_MDHM.format(value);
        }else{
            return SDF_YMDHM2.format(value);
        }
    }

    public static synchronized String convertDateString(Date value){
        if(value==null) return "";
        // Follows the same ladder as convertTimeString2, but today becomes a fixed label and this
        // week shows the weekday with time.
        if(isSameDay(value)) return "今天";
        if(value.after(getMondayOFWeek())) return SDF_WEEK.format(value);
        if(isSameYear(value)) return SDF_MD.format(value);
        return SDF_YMD.format(value);
    }

    public static synchronized boolean isSameDay(Date value) {
        Date now = new Date();
        // Comparing formatted yyyy-MM-dd strings ignores the time of day; only the calendar date
        // in the default zone decides.
        return SDF_DATE.format(value).equals(SDF_DATE.format(now));
    }

    public static synchronized boolean isSameYear(Date value) {
        Date now = new Date();
        return SDF_YEAR.format(value).equals(SDF_YEAR.format(now)) ? true : false;
    }
    //只比较日期部分，排除时分秒的影响
    private static boolean isYesterday(Date value) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.add(Calendar.DATE,-1);
        return SDF_DATE.format(value).equals(SDF_DATE.format(calendar.getTime()));
    }
    /**
     * Works like isYesterday but shifts the current date back two days.
     */
    private static boolean isTheDayBeforYesterday(Date value) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.add(Calendar.DATE,-2);
        return SDF_DATE.format(value).equals(SDF_DATE.format(calendar.getTime()));
    }

    /**
     * Shifts the current moment back to Monday and resets it to the start of that day, so the
     * boundary is midnight.
     */
    public static Date getMondayOFWeek() {
        int mondayPlus = getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, mondayPlus);
        return dayBegin(currentDate.getTime());
    }

    /**
     * Converts Calendar's Sunday-first numbering to Monday-first and returns the day offset back
     * to Monday. Wednesday has DAY_OF_WEEK 4, which becomes 3 and returns -2. Sunday's 1 becomes
     * 0, is treated as 7, and returns -6. Monday returns 0.
     */
    private static int getMondayPlus() {
        Calendar cd = Calendar.getInstance();
        // 获得今天是一周的第几天，星期天是第一天，星期一是第二天......
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1; // 因为按中国礼拜一作为第一天所以这里减1
        // 星期天算作一周的最后一天
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }
        if (dayOfWeek == 1) {
            return 0;
        } else {
            return 1 - dayOfWeek;
        }
    }
}
