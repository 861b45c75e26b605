package com.brasalio.isalessystem.common.utils;

import java.text.DecimalFormat;

public class StringUtil {

    /** A byte count as the update dialog shows sizes: "512B", "1.5K", "30.2M", "1.1G". */
    public static String getDataSize(long size) {
        DecimalFormat format = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / 1024.0 / 1024.0) + "M";
        }
        return format.format(size / 1024.0 / 1024.0 / 1024.0) + "G";
    }
}
