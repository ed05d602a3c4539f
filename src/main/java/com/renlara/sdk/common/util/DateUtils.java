/*
 * Time helpers for logs: the current time as text, text parsed to epoch milliseconds, the current
 * epoch milliseconds and the device's default time-zone ID.
 */
package com.renlara.sdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentTimeFormat() {
        // Formats in the device's default time zone.
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    /**
     * Milliseconds of the date written in the given pattern; 0 when it does not parse.
     */
    public static long getStringToDate(String date, String pattern) {
        try {
            // Parses in the device's default time zone, so the same text gives different
            // milliseconds on devices set to different zones.
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getTz() {
        return TimeZone.getDefault().getID();
    }
}
