/*
 * Signs a URL by hashing its sorted parameter values plus a key, and wraps three AuthCodeRequester
 * calls. Requesting and verifying an auth code each run on a new thread and report through a
 * callback. Refreshing the ssid blocks the caller and stores the new ssid in UserSession when it
 * succeeds.
 */
package com.yx.login.auth;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.prefs.UserSession;
import com.yx.login.USDKLoginCallBack;
import com.yx.login.USDKRequestIdentifyCallBack;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.Md5Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行鉴权操作登录工具类
 */

public class LoginAuthUtil {

    /**
     * 签名：取url参数值排序、解码后拼接key再计算摘要
     */
    public static String signParams(String url, String key) {
        String result = "";
        String params = "";
        // Only the text after the first '?' is used; a string with no '?' is treated as a bare
        // query such as "x=1&y=2".
        if (url.contains("?")) {
            int idx = url.indexOf("?");
            params = url.substring(idx + 1);
        } else {
            params = url;
        }

        String[] array = params.split("&");
        if (array == null) {
            return result;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            String value = "";
            // Names are dropped and only values are kept: a piece with no '=' adds an empty value,
            // and a value keeps everything after its first '='.
            int idx = array[i].indexOf("=");
            if (idx >= 0) {
                value = array[i].substring(idx + 1);
            }
            list.add(value);
        }
        // Values are sorted while still encoded and decoded afterwards, so "a?x=b%20&y=a" sorts to
        // [a, b%20] and hashes "ab " followed by the key.
        Collections.sort(list, new Comparator() {
            public int compare(Object object1, Object object2) {
                return ((String) object1).compareTo((String) object2);
            }
        });
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            buffer.append(URLDecoder.decode(list.get(i)));
        }
        buffer.append(key);
        result = Md5Utils.md5(buffer.toString());
        return result;
    }

    /**
     * 异步请求鉴权，结果通过回调返回，请求失败时返回"1"
     */
    public static void identifyAsync(final Context context, final String accountId, final String phonenum, final String nationCode, final String areaCode, final USDKRequestIdentifyCallBack loginCallBack) {

        // Each call starts its own thread, so the callback runs on that background thread and must
        // not be null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String baseURL = UsdkHttpApi.getBaseUrl();
                JSONObject result = AuthCodeRequester.requestAuthCode(context, baseURL, accountId, phonenum, nationCode, areaCode);
                // Any non-null response, whatever its result field says, is passed on as its full
                // JSON text.
                if (result == null) {
                    loginCallBack.identifyResult("1");
                } else {
                    loginCallBack.identifyResult(result.toString());
                }

            }
        }).start();
    }


    public static void loginAsync(final Context context, final String audioBase, final String ssid, final String accountId, final String appId, final String callId, final USDKLoginCallBack loginCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String baseURL = UsdkHttpApi.getBaseUrl();
                JSONObject result = AuthCodeRequester.verifyAuthCode(context, baseURL, audioBase, ssid, accountId, appId, callId);
                if (result == null) {
                    loginCallBack.loginResult("1");
                } else {
                    loginCallBack.loginResult(result.toString());
                }

            }
        }).start();
    }

    /**
     * Runs on the caller's thread and returns true only for result 0 with a non-empty ssid; a null
     * response, a missing key or another code gives false.
     */
    public static boolean refreshSsid(final Context context, final String ssid, final String userId, final String gdid, final String oldssid) {
        boolean result = false;
        // The new ssid goes last, after userId, gdid and oldssid, which is not this method's
        // parameter order.
        JSONObject obj = AuthCodeRequester.refreshSsid(context, UsdkHttpApi.getBaseUrl() + UsdkHttpApi.refreshSsidPath, userId, gdid, oldssid, ssid);
        if (obj == null) {
            Logger.error(USDKCallClient.TAG_USDK, "换取新ssid 返回结果为空");
        } else {
            try {
                if (obj.getInt("result")==0) {
                    String sd = obj.getString("ssid");
                    Logger.error("换取新ssid成功", sd + "");
                    if (!TextUtils.isEmpty(sd)) {
                        result=true;
                        UserSession.getInstance().setSsid(context, sd);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
