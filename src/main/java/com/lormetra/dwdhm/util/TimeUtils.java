/*
 * Formats dates for labels and requests, from either an explicit millisecond time or today shifted
 * by a day offset, using the Chinese locale and the default time zone.
 */
package com.lormetra.dwdhm.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化；offset 为相对今天的天数，-1 为昨天
 */
public class TimeUtils {

    /**
     * 标签用，如 "12-17"
     */
    public static String getMonthAndDay(int offset) {
        return format(offset, "MM-dd");
    }

    /**
     * 请求用，如 "2026-12-17"
     */
    public static String getMonthAndDayTimeFormat(int offset) {
        return format(offset, "yyyy-MM-dd");
    }

    public static String convertTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static String format(int offset, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year ends, so offset -1 on the first of a month
        // gives the previous month's last day.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return convertTime(calendar.getTimeInMillis(), pattern);
    }
}
