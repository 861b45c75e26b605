package com.yx.ytx.call.utils.usdk;

import com.belromex.call.utils.UrlUtils;
import com.yx.login.auth.LoginAuthUtil;

import java.util.Map;

public class UrlSignUtils {

    /**
     * Signs request parameters the way the login calls are signed: the values as sent, sorted,
     * decoded and joined, with the app key appended, then MD5.
     */
    public static String sign(Map<String, Object> params, String appKey) {
        return LoginAuthUtil.signParams(UrlUtils.buildQuery(params), appKey);
    }
}
