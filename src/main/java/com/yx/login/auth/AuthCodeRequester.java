/*
 * Sends signed GET requests to an authentication server to fetch a verification code for a phone,
 * log in with that code, or exchange an expired ssid for a new one, and returns the server's JSON
 * reply or null. Each request method builds a query string from its own parameters, then adds the
 * shared device and version parameters through appendCommonParams. It signs everything so far with
 * LoginAuthUtil.signParams and the caller's key, and appends the signature last. The connection
 * uses 10-second timeouts and a SecurityFlag header, and only a 200 response is read through
 * readStream and parsed. Any exception is printed and turned into null.
 */
package com.yx.login.auth;

import android.content.Context;
import android.net.Proxy;

import com.yx.common.net.api.UsdkHttpApi;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.DeviceInfoUtils;
import com.belromex.call.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AuthCodeRequester {
    /**
     * Returns null on a non-200 status, on a network failure, or when the body is not valid JSON,
     * because every exception in the try block is caught and the method falls through to the final
     * return.
     */
    public static JSONObject requestAuthCode(Context context, String urlBase, String key, String accountId, String appId, String phone) {
        StringBuilder sb = new StringBuilder();
        sb.append(urlBase).append(UsdkHttpApi.getAuthCodePath + "?");
        sb.append("accountid=").append(accountId);
        sb.append("&appid=").append(appId);
        sb.append("&phone=").append(encodeParam(phone));
        appendCommonParams(sb);
        // The signature covers the base URL, path and every parameter added so far, in that order,
        // so sign must be appended last. Any parameter added after this line would not be covered
        // by it.
        String pwd = LoginAuthUtil.signParams(sb.toString(), key);
        sb.append("&sign=").append(pwd);
        String urlStr = sb.toString();

        Logger.verbose(USDKCallClient.TAG_USDK, "请求获取验证码:"+urlBase + UsdkHttpApi.getAuthCodePath);

        HttpURLConnection urlConn = null;
        URL url;
        InputStream is = null;
        try {
            // Removes every space from the whole URL, including the base and the raw accountId and
            // appId values. Values that went through URLEncoder already have spaces turned into
            // '+', so they are not affected.
            url = new URL(urlStr.replaceAll(" ", ""));
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoInput(true);
            urlConn.setDoInput(true);
            urlConn.setConnectTimeout(10000);
            urlConn.setReadTimeout(10000);
            urlConn.setRequestProperty("Accept-Charset", "utf-8");
            urlConn.setRequestProperty("Connection", "close");
            urlConn.setRequestProperty("SecurityFlag", DeviceInfoUtils.getSecurityFlag());
            String proxyHost = Proxy.getDefaultHost();
            HttpURLConnection conn;
            // Proxy.getDefaultHost reads Android's system proxy setting. Both branches still
            // assign the same urlConn to conn.
            if (NetworkUtils.isWifi(context) && proxyHost != null) {
                new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Proxy.getDefaultPort()));
                // The proxy is built but the connection is opened without it
                conn = urlConn;
            } else {
                conn = urlConn;
            }
            conn.connect();
            int code = conn.getResponseCode();

            Logger.verbose(USDKCallClient.TAG_USDK, "请求获取验证码返回结果码:"+code);

            // Only exactly 200 counts as success. Other 2xx codes also return null, and their body
            // is never read.
            if (code != 200) {
                return null;
            }
            is = conn.getInputStream();
            String jsonStr = readStream(is);
            JSONObject obj = new JSONObject(jsonStr);

            Logger.verbose(USDKCallClient.TAG_USDK,"请求获取验证码返回结果:"+obj.toString());
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // readStream already closes the stream on its normal path, so this close mainly
            // matters when reading or parsing fails early.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Takes the same steps as requestAuthCode, but phone and authcode come before appid. The
     * signature is computed over the text in this order, so reordering the appends changes the
     * sign value.
     */
    public static JSONObject verifyAuthCode(Context context, String urlBase, String key,String accountId, String appId, String phone,
                                            String authCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(urlBase).append(UsdkHttpApi.authCodeLoginPath + "?");
        sb.append("accountid=").append(accountId);
        sb.append("&phone=").append(encodeParam(phone));
        sb.append("&authcode=").append(encodeParam(authCode));
        sb.append("&appid=").append(appId);
        appendCommonParams(sb);
        String pwd = LoginAuthUtil.signParams(sb.toString(), key);
        sb.append("&sign=").append(pwd);
        String urlStr = sb.toString();

        HttpURLConnection urlConn = null;
        URL url;

        InputStream is = null;
        try {
            url = new URL(urlStr.replaceAll(" ", ""));
            Logger.verbose(USDKCallClient.TAG_USDK,"请求验证验证码:"+urlBase + UsdkHttpApi.authCodeLoginPath);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoInput(true);
            urlConn.setConnectTimeout(10000);
            urlConn.setReadTimeout(10000);
            urlConn.setRequestProperty("Accept-Charset", "utf-8");
            urlConn.setRequestProperty("Connection", "close");
            urlConn.setRequestProperty("SecurityFlag", DeviceInfoUtils.getSecurityFlag());

            urlConn.connect();
            int code = urlConn.getResponseCode();
            Logger.verbose(USDKCallClient.TAG_USDK, "请求验证验证码请求http结果码:"+code);
            if (code != 200) {
                return null;
            }
            is = urlConn.getInputStream();
            String jsonStr = readStream(is);
            JSONObject obj = new JSONObject(jsonStr);
            Logger.verbose(USDKCallClient.TAG_USDK, "请求验证验证码请求完成");
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取公用参数在url PATH后面
     */
    public static StringBuilder appendCommonParams(StringBuilder sb) {
        // If encoding fails, osVersion stays empty and the request is sent with "osv=" and no
        // value.
        String osVersion = "";
        try {
            osVersion = URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // sn takes a fresh value from DeviceInfoUtils.createTimestampNonce on every call, so two
        // URLs built from the same inputs still differ.
        String serial = DeviceInfoUtils.createTimestampNonce();
        sb.append("&sn=").append(serial);
        // pv, appv and apiv are fixed constants sent with every request.
        sb.append("&pv=").append("1");
        sb.append("&osv=").append(osVersion);
        sb.append("&appv=").append("0");
        sb.append("&apiv=").append("1");
        // Callers ignore the return value and rely on the builder being changed in place.
        return sb;
    }
    /**
     * Unlike the other two request methods, urlBase is used as-is with no path appended, and key
     * is the last argument. Callers must therefore pass the full endpoint.
     */
    public static JSONObject refreshSsid(Context context, String urlBase, String accountId, String appId,
                                          String ssid, String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(urlBase).append("?");
        sb.append("accountid=").append(accountId);
        sb.append("&appid=").append(appId);
        // This call sits outside the try block, so a null ssid throws to the caller instead of
        // returning null. The one-argument encode uses the platform default charset.
        sb.append("&ssid=").append(URLEncoder.encode(ssid));

        appendCommonParams(sb);

        Logger.error(USDKCallClient.TAG_USDK, "不签名url" + urlBase);
        String pwd = LoginAuthUtil.signParams(sb.toString(), key);
        sb.append("&sign=").append(pwd);
        String urlStr = sb.toString();

        Logger.error(USDKCallClient.TAG_USDK, "请求换取新的SSID" + urlBase);
        HttpURLConnection conn = null;
        URL url;

        InputStream is = null;
        try {
            url = new URL(urlStr.replaceAll(" ", ""));

            Logger.verbose(USDKCallClient.TAG_USDK, "ac 过期，请求换取新ssid:"+urlBase);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);

            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("SecurityFlag", DeviceInfoUtils.getSecurityFlag());
            conn.connect();
            int code = conn.getResponseCode();
            Logger.verbose(USDKCallClient.TAG_USDK, "ac 过期，请求换取新ssid:http结果码:"+code);
            if (code != 200) {
                return null;
            }
            is = conn.getInputStream();
            String jsonStr = readStream(is);
            JSONObject obj = new JSONObject(jsonStr);

            Logger.verbose(USDKCallClient.TAG_USDK, "ac 过期，请求换取新ssid:请求完成");
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A null value becomes the literal text "null", matching what StringBuilder.append would
     * write. For example, "+86 138" encodes to "%2B86+138".
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Being static synchronized, concurrent callers take turns reading their bodies. It copies the
     * stream in 1024-byte chunks, closes the input stream itself, and returns null on any failure.
     * The bytes are decoded with the platform default charset.
     */
    public synchronized static String readStream(InputStream inputStream) {
        ByteArrayOutputStream bo = null;
        try {
            bo = new ByteArrayOutputStream();
            int i;
            byte[] b = new byte[1024];
            while ((i = inputStream.read(b)) != -1) {
                bo.write(b, 0, i);
            }

            bo.flush();
            bo.close();
            inputStream.close();
            return bo.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This null reaches new JSONObject in the callers, and the exception that follows is
        // caught there.
        return null;

    }
}
