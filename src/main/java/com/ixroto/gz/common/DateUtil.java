/*
 * Static helpers that read the current time and format it, each building its own formatter per
 * call because SimpleDateFormat instances must not be shared across threads.
 */
package com.ixroto.gz.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static Date getCurrentDate() {
        return new Date();
    }

    public static String getCurrentDateStr() {
        // Yields fourteen digits, year through second, with no separators.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public static String getCurrentDateTimeStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getCurrentDateStrYear() {
        return new SimpleDateFormat("yyyy").format(new Date());
    }

    public static int getCurrentWeek() {
        // The week number follows the default locale's week rules, so days in late December can
        // belong to week 1.
        return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
    }
}
