package com.belromex.call.utils;

import java.util.Map;

public class RequestUtils {

    /**
     * A form body "k=v&k2=v2"; values are sent as given (callers encode them).
     */
    public static String buildParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return sb.toString();
    }
}
