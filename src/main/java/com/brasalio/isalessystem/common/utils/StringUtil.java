package com.brasalio.isalessystem.common.utils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtil {

    /** Punctuation and symbols, ASCII and full-width, that a search keyword may not hold ('&' joins the search history). */
    private static final String SYMBOLS = "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？]";

    /** The text without punctuation and symbols, trimmed. */
    public static String StringFilter(String str) throws PatternSyntaxException {
        return Pattern.compile(SYMBOLS).matcher(str).replaceAll("").trim();
    }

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
