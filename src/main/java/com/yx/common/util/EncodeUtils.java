package com.yx.common.util;

import java.net.URLEncoder;

public class EncodeUtils {

    /**
     * A form of the text that is safe as a file name.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("%", "_").replace("*", "_");
        } catch (Exception e) {
            return text;
        }
    }
}
