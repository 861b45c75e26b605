/*
 * Implements IHttpRequest over HttpURLConnection, offering a form-encoded POST, a GET, a
 * reachability check and a blocking string fetch. post and get schedule the same private workers
 * that postSync and getSync call directly, so the callback runs on a BackgroundTaskRunner thread
 * for the async forms and on the caller's thread otherwise. Each request opens a fresh connection
 * with 5-second connect and read timeouts, treats only status 200 as success and disconnects in a
 * finally block. Callbacks report failure with either the status code as text or the exception
 * message.
 */
package com.yx.common.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.prefs.BackgroundTaskRunner;
import com.yx.common.prefs.UserSession;
import com.yx.common.net.interfaces.IHttpRequest;
import com.yx.common.net.interfaces.IHttpRequestCallback;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.RequestUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UrlConnectionHttpRequest implements IHttpRequest {
    public UrlConnectionHttpRequest() {
    }

    /**
     * Returns at once. The request and its callback run later on a thread supplied by
     * BackgroundTaskRunner, so callback code that touches views must switch threads itself.
     */
    @Override
    public void post(final Context context, final String target, final Map<String, Object> params, final IHttpRequestCallback callback) {
        BackgroundTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                doPostRequest(context, target, params, callback);
            }
        });
    }

    /**
     * Blocks until the response is read or a timeout fires, and the callback runs before this
     * returns. On Android's main thread the platform rejects network access, and that exception
     * would reach onFailed.
     */
    @Override
    public void postSync(Context context, String target, Map<String, Object> params, IHttpRequestCallback callback) {
        doPostRequest(context, target, params, callback);
    }


    private void doPostRequest(Context context, String target, Map<String, Object> params, IHttpRequestCallback callback) {


        OutputStream out = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(target);
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "http request target=" + url);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.setConnectTimeout(5 * 1000);
            // The body is built before the headers because Content-Length needs its byte count.
            // The same getBytes() call, with the platform default charset, is used for the header
            // and for the write, so the two agree; for example, a body "a=1&b=2" gives "7".
            String ret = RequestUtils.buildParams(params);
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "http request body=" + ret);
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(ret.getBytes().length));
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The session id, when present, is sent as the thirdac header. A null or empty value
            // sends no header.
            String ssid = UserSession.getInstance().getSsid(context);

            if (!TextUtils.isEmpty(ssid)) {
                urlConnection.addRequestProperty("thirdac", ssid);
            }
            // HttpURLConnection throws from getOutputStream unless doOutput is true, so this must
            // precede the write below.
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            out = urlConnection.getOutputStream();
            out.write(ret.getBytes());
            out.flush();
            // getResponseCode blocks until the status line arrives. Any other status, even 201 or
            // 204, goes to onFailed as text, for example "404".
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {// 200
                InputStream inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until read returns -1 at end of stream, then decodes
                // the whole body with the platform default charset.
                byte array[] = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(array)) != -1) {
                    bos.write(array, 0, len);
                }
                inputStream.close();
                bos.close();
                String result = new String(bos.toByteArray());
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "url http result=" + result);
                callback.onSuccess(result);
            } else {
                String message=urlConnection.getResponseCode() + "";
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "url http request fail getResponseCode=" + message);
                callback.onFailed(message);
            }
        } catch (Exception e) {
            String reason=e.getMessage();
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "url =" + target);
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "url http request fail Exception=" + reason);
            callback.onFailed(reason);
        }finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Async form of getSync. The callback runs on a BackgroundTaskRunner thread, not on the
     * caller's.
     */
    @Override
    public void get(final Context context, final String target, final IHttpRequestCallback callback) {
        BackgroundTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                doGetRequest(context, target, callback);

            }
        });

    }

    @Override
    public void getSync(final Context context, final String target, final IHttpRequestCallback callback) {
        doGetRequest(context, target, callback);
    }

    /**
     * Same flow as doPostRequest but with the default GET method and no body, extra headers or
     * session header. connect() opens the link before the status is read.
     */
    private void doGetRequest(Context context, final String target, final IHttpRequestCallback callback) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(target);

            Logger.infoWithTag(USDKCallClient.TAG_USDK, "http request target=" + url);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {// 200
                InputStream inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte array[] = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(array)) != -1) {
                    bos.write(array, 0, len);
                }
                inputStream.close();
                bos.close();
                String result = new String(bos.toByteArray());
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "url http result=" + result);
                callback.onSuccess(result);
            } else {
                String message=urlConnection.getResponseCode() + "";
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "url http request fail getResponseCode=" + message);
                callback.onFailed(message);
            }
        } catch (Exception e) {
            String reason=e.getMessage();
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "url =" + target);
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "url http request fail Exception=" + reason);
            callback.onFailed(reason);
        }finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocks on the caller's thread and never reads a body. It returns false only when the URL is
     * malformed or opening the connection or reading the status throws, such as on a timeout, a
     * DNS failure or a refused connection.
     */
    @Override
    public boolean pingGet(Context context, String target) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(target);
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "ping target=" + url);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {// 200
                return true;
            } else {
                String message=urlConnection.getResponseCode() + "";
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "ping fail getResponseCode=" + message);
                // any HTTP response still counts as reachable
                return true;
            }
        } catch (Exception e) {
            String reason=e.getMessage();
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "ping fail Exception=" + reason);
            return false;
        }finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocking fetch that returns the body of a 200 response. It returns null for any other status
     * and for any exception. An empty 200 body yields "", not null, so the two cases stay
     * distinct.
     */
    @Override
    public String getString(Context context, String target) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(target);
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "http request target=" + url);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.connect();
            // Unlike the callback workers, the result is returned directly, so the caller's thread
            // carries the whole network wait.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {// 200
                InputStream inputStream = urlConnection.getInputStream();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                byte array[] = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(array)) != -1) {
                    bos.write(array, 0, len);
                }
                inputStream.close();
                bos.close();

                String result = new String(bos.toByteArray());
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "url http result=" + result);

                return result;

            } else {
                String message=urlConnection.getResponseCode() + "";
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "url http request fail getResponseCode=" + message);

                return null;
            }
        } catch (Exception e) {
            String reason=e.getMessage();
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "url =" + target);
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "url http request fail Exception=" + reason);
            return null;
        }finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
