package com.caldanor.icity.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateTimeUtil {

    /**
     * 今天，yyyy-MM-dd
     */
    public static String formatTodayDate1() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 文件名用的时间戳，yyyyMMddHHmmss
     */
    public static String getFileTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
