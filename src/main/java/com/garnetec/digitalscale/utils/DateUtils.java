/*
 * Formats dates with fixed China-locale patterns for request fields and screen labels. Each call
 * builds a new SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.garnetec.digitalscale.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server and the screens show them.
 */
public class DateUtils {
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** yyyy-MM-dd, as the request date fields take it. */
    public static String getDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** The current date and time, yyyy-MM-dd HH:mm:ss. */
    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getWeekdayString() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives a 0-based index
        // into WEEKDAYS; for example, Monday is 2 and maps to index 1.
        return WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }
}
