/*
 * Turns a unix time in seconds, given as text, into a date-and-minute string in the default locale
 * and time zone.
 */
package com.qihoo.express.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's times (unix seconds as text) for the list rows.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * "2013-05-20 14:03" for the unix seconds given; text that is no number is returned as it is.
     */
    public static String formatTime(String seconds) {
        try {
            // Seconds times 1000 give the milliseconds Date expects; a null or non-numeric string
            // raises NumberFormatException and so comes back unchanged.
            long millis = Long.parseLong(seconds) * 1000L;
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }
}
