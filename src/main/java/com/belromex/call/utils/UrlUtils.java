package com.belromex.call.utils;

import java.net.URL;
import java.util.Map;

public class UrlUtils {

    /**
     * "k=v&k2=v2", values as given (callers encode them); "" for no parameters.
     */
    public static String buildQuery(Map<String, Object> params) {
        return RequestUtils.buildParams(params);
    }

    /**
     * The path and query of a URL, from its first "/".
     */
    public static String getPath(String url) throws Exception {
        URL parsed = new URL(url);
        String query = parsed.getQuery();
        return parsed.getPath() + (query == null ? "" : "?" + query);
    }
}
