package com.belromex.call.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    /**
     * A duration in milliseconds as h:mm:ss.
     */
    public static String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A wall-clock time in milliseconds as date and time text.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
