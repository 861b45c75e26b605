package com.brasalio.isalessystem.common.utils;

import java.util.Locale;

/**
 * Time formatting.
 */
public class TimeUtils {

    /** A duration in milliseconds as "mm:ss", or "hh:mm:ss" from one hour on. */
    public static String secToHMS(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
