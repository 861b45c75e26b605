/*
 * Process-wide static holder for logging and location switches, each read and written through
 * plain unsynchronized getters and setters.
 */
package com.iflytek.aipsdk.common;

import android.os.Environment;

public class Setting {
    public enum LOG_LEVEL {
        all, detail, normal, low, none
    };

    /**
     * Logging level starts at none until setLogLevel is called.
     */
    private static LOG_LEVEL sLogLevel = LOG_LEVEL.none;
    /**
     * Built once when the class is first loaded, as msc/msc.log under the external storage
     * directory.
     */
    public static final String DEFAULT_LOG_PATH = Environment.getExternalStorageDirectory()
            .getPath() + "/msc/msc.log";
    private static String sLogPath = DEFAULT_LOG_PATH;
    public static final boolean DEFAULT_IS_SHOW_LOG = true;
    private static boolean sIsShowLog = DEFAULT_IS_SHOW_LOG;
    public static final boolean DEFAULT_IS_SAVE_TEST_LOG = false;
    private static boolean sIsSaveTestLog = DEFAULT_IS_SAVE_TEST_LOG;
    public static final boolean DEFAULT_IS_LOCATION_ENABLE = true;
    private static boolean sIsLocationEnable = DEFAULT_IS_LOCATION_ENABLE;

    /**
     * No instances; all state is static and shared by the whole process.
     */
    private Setting() {
    }

    public static void setLogLevel(LOG_LEVEL level) {
        sLogLevel = level;
    }

    public static LOG_LEVEL getLogLevel() {
        return sLogLevel;
    }

    public static void setLogPath(String path) {
        // Stored as given, with no check for null or empty.
        sLogPath = path;
    }

    public static String getLogPath() {
        return sLogPath;
    }

    public static void setShowLog(boolean bShowLog) {
        sIsShowLog = bShowLog;
    }

    public static boolean getShowLog() {
        return sIsShowLog;
    }

    public static void setSaveTestLog(boolean save) {
        sIsSaveTestLog = save;
    }

    public static boolean getSaveTestLog() {
        return sIsSaveTestLog;
    }

    public static void setLocationEnable(boolean enable) {
        sIsLocationEnable = enable;
    }

    public static boolean getLocationEnable() {
        return sIsLocationEnable;
    }
}
