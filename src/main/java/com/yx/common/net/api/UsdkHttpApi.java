/*
 * Builds and sends the SDK's HTTP requests. Each request method fills a parameter map, joins a
 * path onto the current base host and passes the request to sendGet or sendPost. Those two add the
 * shared signed parameters and hand the request to one IHttpRequest, wrapped in a RetryCallback.
 * The base host is kept in the volatile static host, filled from preferences by getBaseUrlCached
 * and replaced by setBaseUrl. In build types 2 and 3 a failed request triggers failover: hosts are
 * pinged in order (defaults, then hostList, then a list fetched from BAK_URL), the first reachable
 * one becomes the base host, and the request is repeated once, synchronously, against it.
 */
package com.yx.common.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.SdkBuild;
import com.yx.common.net.bean.result.USDKPreventForceOutBean;
import com.yx.common.net.http.UrlConnectionHttpRequest;
import com.yx.common.net.interfaces.IHttpRequest;
import com.yx.common.net.interfaces.IHttpRequestCallback;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.CallPrefs;
import com.belromex.call.utils.DeviceInfoUtils;
import com.belromex.call.utils.DeviceUtils;
import com.belromex.call.utils.EncryptUtils;
import com.belromex.call.utils.NetworkUtils;
import com.belromex.call.utils.UrlUtils;
import com.yx.ytx.call.utils.usdk.Preconditions;
import com.yx.ytx.call.utils.usdk.UrlSignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsdkHttpApi {

    /**
     * 返回的备用服务器 (a setting: the App sets it)
     */
    public static String BAK_URL = "http://connbak.example/sdkbak";
    private static final String TAG = USDKCallClient.TAG_USDK;
    private static String prefsName = "USDKHTTP";
    private static String hostKey = "KEY_HOST";
    /**
     * Empty until setBaseUrl runs or getBaseUrlCached loads a stored value; readers test it with
     * TextUtils.isEmpty rather than comparing against null.
     */
    public static volatile String host = "";
    /**
     * Extra failover candidates, tried after the defaults; setHostList changes this list's
     * contents but never its reference, so the list returned by getHostList reflects later
     * updates.
     */
    private static List<String> hostList = new ArrayList<>();
    public static String audioDevicePath = "sdk/get_audiodevice";
    public static String dataReportPath = "sdk/data_report";
    public static String actionReportPath = "action_report";
    public static String getAddrPath = "get_addr";
    public static String regPath = "ams/reg";
    public static String updatePropertyPath = "ams/updateUserProperty";
    public static String authCodeLoginPath = "ams/authcodelogin";
    public static String getAuthCodePath = "ams/getauthcode";
    public static String refreshSsidPath = "ams/refreshssid";
    public static String queryPropertyPath = "ams/queryUserProperty";
    public static String appBaseInfoPath = "ams/getAppBaseInfo";
    public static String vbContactsPath = "ams/getVbContacts";
    public static String ycbPath = "rms/sdkycb";
    /**
     * An absolute address used unchanged by queryUserById; unlike the paths above, it is not
     * joined onto the base host.
     */
    public static String crmUrl = "http://203.0.113.10:8780/getCrm";

    /**
     * 设置域名列表
     */
    public static void setHostList(List<String> havedHostList) {
        // Clearing before addAll makes each call a full replacement, so repeated calls do not pile
        // up duplicate hosts; a null argument makes addAll throw NullPointerException.
        if (hostList != null) {
            hostList.clear();
            hostList.addAll(havedHostList);
        }
    }

    public static List<String> getDefaultHosts() {
        // A new list is built on every call, so preventForceOutRetry can append hostList to it
        // without altering the defaults.
        List<String> haveList = new ArrayList<>();
        int buildType = SdkBuild.getBuildType();
        // Only build types 2 and 3 get a default host; any other build type gets an empty list.
        // onFailed uses the same check to decide whether failover runs at all.
        if (buildType == 2 || buildType == 3) {
            haveList.add("https://sdk.example/");
        }
        return haveList;
    }

    public static List<String> getHostList() {
        return hostList;
    }

    /**
     * ping 方法
     *
     * @param context context
     * @param host    服务器地址
     * @return 是否可用
     */
    public static boolean ping(Context context, String host) {
        String ping = "ping";
        // The host is joined directly to "ping", so it should end with a separator; a host ending
        // in "/" yields ".../ping", while one without a slash merges the word into its last
        // segment.
        String url = host + ping;
        return UsdkHttpApi.getInstance().pingGet(context, url);
    }

    /**
     * 同步的ping方法
     *
     * @param context context
     * @param url     服务器地址
     * @return true 成功  false 失败
     */
    private boolean pingGet(Context context, String url) {
        // Blocks until the ping completes; the failover loop calls it once per candidate host.
        return httpRequest.pingGet(context, url);
    }

    /**
     * 获取备用host
     */
    public static void requestBakHost(Context context, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            Preconditions.throwIllegal("context or callback is null");
        }
        HashMap<String, Object> params = new HashMap<>();
        // The parameter map starts empty, but sendGet still adds the common signed parameters, so
        // the request carries them as a query string.
        UsdkHttpApi.getInstance().sendGet(context, BAK_URL, params, callback, false);
    }

    /**
     * 备份服务器
     */
    public static String getBakHost(Context context) {
        // Fetches BAK_URL synchronously through getString and returns the raw body, which
        // preventForceOutRetry parses into a host list; this path skips sendGet, so no common
        // parameters are added.
        return UsdkHttpApi.getString(context, BAK_URL);
    }

    /**
     * 同步方法  不需要给出回调接口 而是直接把结果返回
     *
     * @param context 参数
     * @param url     URL
     * @return 返回的字符串
     */
    public static String getString(Context context, String url) {
        return UsdkHttpApi.getInstance().getStringInternal(context, url);
    }

    /**
     * 查询用户属性
     */
    public static void queryUserById(Context context, String phone, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            Preconditions.throwIllegal("context or callback is null");
        }
        HashMap<String, Object> params = new HashMap<>();
        String url = crmUrl;
        // The phone argument is sent under the key "id" to the fixed crmUrl address.
        params.put("id", phone);
        UsdkHttpApi.getInstance().sendGet(context, url, params, callback, false);
    }

    /**
     * 回拨请求发起
     *
     * @param context          context
     * @param orgCalled        被叫号码
     * @param mt               发起者
     * @param tapeFlag         录音标示
     * @param iMHttpCompletion 回调
     */
    public static void requestCallback(Context context, String orgCalled, int mt, int tapeFlag, IUSDKHttpCallback iMHttpCompletion) {
        if (context == null || iMHttpCompletion == null) {
            Preconditions.throwIllegal("context or callback is null");
        }
        HashMap<String, Object> params = new HashMap<>();
        // The URL is built from the base host at call time, so a host switched by an earlier
        // failover is picked up here.
        String url = UsdkHttpApi.getBaseUrl() + ycbPath;
        try {
            // The session id is URL-encoded before it goes into the map, and the signature later
            // covers that encoded form.
            params.put("token", URLEncoder.encode(UserSession.getInstance().getSsid(context), "utf-8"));
            // Only the encrypted form of the called number is logged and sent; the plain number
            // goes into neither.
            String encryCalled = EncryptUtils.encrypt(orgCalled, "CALLED_ENCRYPT_KEY");
            Logger.infoWithTag(TAG, "rc_called=" + encryCalled);
            params.put("called", encryCalled);
            params.put("mt", mt);
            params.put("tapeflag", tapeFlag);
            UsdkHttpApi.getInstance().sendPost(context, url, params, iMHttpCompletion, false);
        } catch (Exception e) {
            Logger.error(TAG, "回拨编码token异常 e=" + e.getLocalizedMessage());
            iMHttpCompletion.onFailed(e.getLocalizedMessage());
        }
    }

    /**
     * 查询联系人列表
     */
    public static void queryVbContacts(Context context, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            Preconditions.throwIllegal("context or callback is null");
        }
        HashMap<String, Object> params = new HashMap<>();
        String url = UsdkHttpApi.getBaseUrl() + vbContactsPath;
        // Passes sync as true, so the request goes through postSync rather than post.
        UsdkHttpApi.getInstance().sendPost(context, url, params, callback, true);
    }

    /**
     * 应用基本信息
     */
    public static void queryAppBaseInfo(Context context, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            Preconditions.throwIllegal("context or callback is null");
        }
        HashMap<String, Object> params = new HashMap<>();
        String url = UsdkHttpApi.getBaseUrl() + appBaseInfoPath;
        UsdkHttpApi.getInstance().sendPost(context, url, params, callback, true);
    }

    /**
     * 查询属性
     *
     * @param context
     * @param showSide
     * @param nation
     * @param phone
     * @param uid
     * @param callback
     */
    public static void queryUserProperty(Context context, int showSide, String nation, String phone, String uid, IUSDKHttpCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        // Unlike the methods above, this one does not check context or callback before building
        // the request.
        String url = UsdkHttpApi.getBaseUrl() + queryPropertyPath;
        params.put("showSide", showSide);
        params.put("phone", phone);
        params.put("uid", uid);
        UsdkHttpApi.getInstance().sendGet(context, url, params, callback, false);
    }

    /**
     * 获取音频的参数
     *
     * @param context
     * @param callback
     */
    public void getAudioDevice(Context context, IUSDKHttpCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        String url = UsdkHttpApi.getBaseUrl() + audioDevicePath;
        // Spaces are removed from the model name, so a model such as "Pixel 7" is sent as
        // "Pixel7".
        String model = android.os.Build.MODEL; // 手机型号
        if (!TextUtils.isEmpty(model)) {
            try {
                model = model.replace(" ", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("model", model);
        params.put("apilevel", "" + DeviceUtils.getApiLevel(context));
        // fillCommonParams recognises this exact URL and puts the device brand under "brand" in
        // place of the app id.
        sendGet(context, url, params, callback, false);
    }

    /**
     * 数据上报
     *
     * @param context
     * @param data
     * @param callback
     */
    public void reportData(Context context, String data, IUSDKHttpCallback callback) {
        // The data must be non-empty, but the exception message reports only the callback and the
        // context.
        if (context == null || callback == null || TextUtils.isEmpty(data)) {
            throw new IllegalArgumentException("callbackk=" + callback + "  context=" + context);
        }
        HashMap<String, Object> params = new HashMap<>();
        String url = UsdkHttpApi.getBaseUrl() + dataReportPath;
        params.put("msg", data);
        // Sent synchronously through postSync.
        sendPost(context, url, params, callback, true);
    }

    /**
     * 获取接入服务器的地址
     *
     * @param context
     * @param callback
     */
    public void requestAddr(Context context, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("callbackk=" + callback + "  context=" + context);
        }
        // Always asks for the synchronous GET path.
        getAddr(context, callback, true);
    }

    public void register(Context context, String phone, String accountId, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("callbackk=" + callback + "  context=" + context);
        }
        // A missing context or callback throws, but an empty accountId is reported through
        // callback.onFailed and returns before any preference write or network call.
        if (TextUtils.isEmpty(accountId)) {
            callback.onFailed("accountId is null ");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        String url = UsdkHttpApi.getBaseUrl() + regPath;
        params.put("accountid", accountId);
        // The account id is stored before the request is sent, so it stays stored even if
        // registration fails.
        CallPrefs.putValue(context, "accountid", "accountid", accountId);
        params.put("phone", phone);
        sendGet(context, url, params, callback, false);
    }

    /**
     * 注册
     *
     * @param context
     * @param phone     用户手机号码
     * @param accountId 用户账户 ID
     * @param nickName  用户呢称
     * @param imgUrl    头像地址
     * @param callback
     */
    public void registerWithProfile(Context context, String phone, String accountId, String nickName, String imgUrl, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("accountId = null or  context = " + context + "  or callback = null");
        }
        if (TextUtils.isEmpty(accountId)) {
            callback.onFailed("accountId is null ");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        String url = UsdkHttpApi.getBaseUrl() + regPath;
        try {
            // UTF-8 is always supported, so the catch blocks in this method do not run in
            // practice. If encoding did fail, the key would simply be left out of the map.
            params.put("accountid", URLEncoder.encode(accountId, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The raw account id is stored, while the URL-encoded form is what goes into the request.
        CallPrefs.putValue(context, "accountid", "accountid", accountId);
        try {
            // Phone, nickname and image URL are each left out entirely when empty, so the server
            // sees only the fields that were given.
            if (!TextUtils.isEmpty(phone)) {
                params.put("phone", URLEncoder.encode(phone, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(nickName)) {
            try {
                params.put("nickname", URLEncoder.encode(nickName, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                params.put("imgurl", URLEncoder.encode(imgUrl, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        sendGet(context, url, params, callback, false);
    }

    /**
     * 修改用户属性
     *
     * @param context
     * @param accountId 用户账户 ID
     * @param nickName  用户呢称
     * @param imgUrl    头像地址
     * @param callback
     */
    public void updateUserProperty(Context context, String accountId, String nickName, String imgUrl, IUSDKHttpCallback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("accountId = null or  context = " + context + "  or callback = null");
        }
        if (TextUtils.isEmpty(accountId)) {
            callback.onFailed("accountId is null ");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        String url = UsdkHttpApi.getBaseUrl() + updatePropertyPath;
        try {
            // Uses the camel-case keys accountId, nickName and imgUrl, unlike the lower-case keys
            // that registration uses for the same values.
            params.put("accountId", URLEncoder.encode(accountId, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(nickName)) {
            try {
                params.put("nickName", URLEncoder.encode(nickName, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // An empty nickname is still sent, as an empty value. Registration instead leaves the
            // key out.
            params.put("nickName", "");
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                params.put("imgUrl", URLEncoder.encode(imgUrl, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            params.put("imgUrl", "");
        }
        sendGet(context, url, params, callback, false);
    }

    /**
     * 获取接入服务器的地址
     *
     * @param context
     * @param callback
     * @param sync
     */
    private void getAddr(Context context, IUSDKHttpCallback callback, boolean sync) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("callbackk=" + callback + "  context=" + context);
        }
        Map<String, Object> params = new HashMap<>();
        // Resolved against the current base host, with an empty parameter map that sendGet then
        // fills with the common parameters.
        String url = UsdkHttpApi.getBaseUrl() + getAddrPath;
        sendGet(context, url, params, callback, sync);
    }

    /**
     * 事件上报
     *
     * @param context
     * @param actionType
     * @param callback
     */
    public void reportAction(Context context, String actionType, IUSDKHttpCallback callback) {
        if (context == null || callback == null || TextUtils.isEmpty(actionType)) {
            throw new IllegalArgumentException("callbackk=" + callback + "  event=" + actionType + "  context=" + context);
        }
        HashMap<String, Object> params = new HashMap<>();
        String url = UsdkHttpApi.getBaseUrl() + actionReportPath;
        // fillCommonParams matches this exact URL and changes the protocol version "pv" to "4" for
        // it.
        params.put("msg", actionType);
        sendPost(context, url, params, callback, false);
    }

    /**
     * GET 请求
     *
     * @param context
     * @param url
     * @param params
     * @param iUSDKHttpCallback
     * @param sync              是否同步
     */
    public void sendGet(Context context, String url, Map<String, Object> params, IUSDKHttpCallback iUSDKHttpCallback, boolean sync) {
        // The common parameters must be added before the query string is built, so that they and
        // the signature computed over them appear in the URL; the caller's map is modified in
        // place.
        addCommonParams(context, url, params);
        String paramStr = UrlUtils.buildQuery(params);
        // No "?" is appended when buildQuery returns an empty string.
        if (!TextUtils.isEmpty(paramStr)) {
            url = url + "?" + paramStr;
        }
        // The wrapper records the final URL, the method and the sync flag so that failover can
        // replay the request; for a GET the parameters travel only inside the URL, so none are
        // stored.
        RetryCallback retryCallback = new RetryCallback(iUSDKHttpCallback);
        retryCallback.setContext(context);
        retryCallback.setPost(false);
        retryCallback.setSync(sync);
        retryCallback.setUrl(url);
        if (sync) {
            httpRequest.getSync(context, url, retryCallback);
        } else {
            httpRequest.get(context, url, retryCallback);
        }
    }

    /**
     * One request object on the singleton serves every request and every failover retry.
     */
    IHttpRequest httpRequest = new UrlConnectionHttpRequest();

    /**
     * Post 请求使用
     *
     * @param context
     * @param url
     * @param params
     * @param iMHttpCompletion
     * @param sync             是否同步
     */
    private void sendPost(Context context, String url, Map<String, Object> params, IUSDKHttpCallback iMHttpCompletion, boolean sync) {
        // The signed map is both sent as the body and kept in RetryCallback, so a failover retry
        // posts the same map, including the same sn and sign values.
        fillCommonParams(context, url, params);
        RetryCallback retryCallback = new RetryCallback(iMHttpCompletion);
        retryCallback.setContext(context);
        retryCallback.setParams(params);
        retryCallback.setPost(true);
        retryCallback.setSync(sync);
        retryCallback.setUrl(url);
        if (sync) {
            httpRequest.postSync(context, url, params, retryCallback);
        } else {
            httpRequest.post(context, url, params, retryCallback);

        }
    }

    private String getStringInternal(Context context, String url) {
        return httpRequest.getString(context, url);
    }

    /**
     * 通用参数 appid等
     *
     * @param map 传入需要请求的参数
     */
    private void addCommonParams(Context context, String url, Map<String, Object> map) {
        // Only delegates, so GET and POST requests get identical common parameters.
        fillCommonParams(context, url, map);
    }

    private void fillCommonParams(Context context, String url, Map<String, Object> map) {
        if (map != null) {
            map.put("p", UserSession.getInstance().getAppId(context));
            map.put("v", USDKCallClient.UXIN_CALL_SDK_VERSION);
            String pv = USDKCallClient.PV;
            // 事件上报使用协议版本号 4
            pv = url.equals(UsdkHttpApi.getBaseUrl() + actionReportPath) ? "4" : pv;
            map.put("pv", pv);
            map.put("u", USDKCallClient.UXIN_CALL_SDK_U);
            String appId = UserSession.getInstance().getAppId(context);
            //如果是音频参数需要机型上传
            appId = url.equals(UsdkHttpApi.getBaseUrl() + audioDevicePath) ? android.os.Build.BRAND : appId;
            // Carries the app id for most requests and the device brand only for the audio-device
            // URL.
            map.put("brand", appId);
            String account = UserSession.getInstance().getCallerPhone(context);
            // Added only when a caller phone is known. In that case it overwrites any "uid" the
            // request method already put, such as the one queryUserProperty sets.
            if (!TextUtils.isEmpty(account)) {
                map.put("uid", account);
            }
            // A fresh timestamp nonce is created on each call, so two sends of the same request
            // differ in sn and therefore in sign.
            map.put("sn", DeviceInfoUtils.createTimestampNonce());
            try {
                String osv = android.os.Build.VERSION.RELEASE;
                // The OS version is URL-encoded; if that fails, osv is left out of the map.
                osv = URLEncoder.encode(osv, "UTF-8");
                map.put("osv", osv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put("appv", USDKCallClient.UXIN_CALL_SDK_VERSION);
            map.put("apiv", "1");
            map.put("appid", UserSession.getInstance().getAppId(context));
            String bid = DeviceUtils.getBundleId(context);
            try {
                map.put("bid", URLEncoder.encode(bid, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put("bid", bid);
            // The signature is computed over everything in the map at this point using the app
            // key. It must stay the last entry added, because any parameter put later would not be
            // covered by it.
            map.put("sign", UrlSignUtils.sign(map, UserSession.getInstance().getAppKey(context)));
        }
    }

    /**
     * Without a session context this returns the in-memory host as it is, even when it is empty;
     * with a context it also falls back to the stored value.
     */
    public static String getBaseUrl() {
        Context context = UserSession.getInstance().getContext();
        return context == null ? UsdkHttpApi.host : UsdkHttpApi.getBaseUrlCached(context);
    }

    public static String getBaseUrlCached(Context context) {
        // The in-memory host wins, and preferences are read only while it is empty. For example,
        // if host is "" and a stored host exists, the first call copies it into host, and later
        // calls return it without reading preferences.
        if (!TextUtils.isEmpty(UsdkHttpApi.host)) {
            return UsdkHttpApi.host;
        }
        String data = (String) CallPrefs.getValue(context, UsdkHttpApi.prefsName, hostKey, "");
        if (!TextUtils.isEmpty(data)) {
            UsdkHttpApi.host = data;
        }
        return UsdkHttpApi.host;
    }

    public static void setBaseUrl(Context context, String rHost) {
        // Writing both memory and preferences keeps the switched host after a restart; host is
        // volatile, so other threads see the new value.
        UsdkHttpApi.host = rHost;
        CallPrefs.putValue(context, prefsName, hostKey, rHost);
    }

    private static class Holder {
        /**
         * The nested holder class is initialised only on the first getInstance call, and the JVM's
         * class initialisation makes that creation happen once, even under concurrent calls.
         */
        private static final UsdkHttpApi INSTANCE = new UsdkHttpApi();
    }

    private UsdkHttpApi() {

    }

    public static UsdkHttpApi getInstance() {
        return UsdkHttpApi.Holder.INSTANCE;
    }

    /**
     * One instance is made per request. It wraps the business callback and keeps what failover
     * needs to replay the request: context, URL, method, parameters and the one-retry flag.
     */
    private class RetryCallback implements IHttpRequestCallback {

        /**
         * 这里记录需要 真正调用业务方法传过来的回调接口
         */
        private IUSDKHttpCallback callback;
        /**
         * 上下文
         */
        private Context context;
        /**
         * url
         */
        private String url;

        /**
         * 是否重试
         */
        private boolean needPreventForceOut = true;

        /**
         * 提交方式
         * 是否是post
         */
        private boolean post;

        /**
         * 是否sync
         */
        private boolean sync;

        /**
         * 网络请求参数
         */
        private Map<String, Object> params;

        public RetryCallback(IUSDKHttpCallback callback) {
            this.callback = callback;
        }

        /**
         * 回调接口继续条用返回
         *
         * @param response
         */
        @Override
        public void onSuccess(Object response) {
            // Success is passed on unchanged, whether it came from the first attempt or from the
            // failover retry.
            callback.onSuccess(response);
        }

        @Override
        public void onFailed(Object response) {
            int build = SdkBuild.getBuildType();
            Logger.infoWithTag(TAG, "BIZ_PFO 是否进入防封杀处理逻辑 build=" + build + "" + " needPreventForceOut=" + needPreventForceOut);
            // The first failure in build type 2 or 3 starts failover. The retry passes this same
            // object, and the flag is cleared before it is sent, so a second failure reaches the
            // business callback: at most one failover happens per request.
            if (build == 2 || build == 3) {
                if (needPreventForceOut) {
                    //  needPreventForceOut 只需要重试一次
                    preventForceOutRetry(response);
                } else {
                    callback.onFailed(response);
                }
            } else {
                callback.onFailed(response);
            }

        }

        /**
         * 强杀之后的重试逻辑
         *
         * @param response
         */
        private void preventForceOutRetry(Object response) {
            // Everything runs inside one try block, so an exception while pinging, fetching or
            // parsing the backup list ends in onFailed with the original failure response.
            try {
                Logger.infoWithTag(TAG, "BIZ_PFO 进入防封杀处理逻辑 ");
                int netType = NetworkUtils.getNetworkType2(context);
                // A network type of -1 ends failover at once, reporting the original failure
                // without pinging anything.
                if (netType == -1) {
                    Logger.infoWithTag(TAG, "BIZ_PFO 防封杀处理逻辑退出 netType=" + netType);
                    callback.onFailed(response);
                    return;
                }

                String canUseHostServe = null;
                // Defaults come first and hostList entries after them, and the loop stops at the
                // first host that answers, so list order decides which host is chosen.
                List<String> preventHostArray = getDefaultHosts();
                preventHostArray.addAll(getHostList());
                if (preventHostArray != null && preventHostArray.size() > 0) {
                    for (int i = 0; i < preventHostArray.size(); i++) {
                        String host = preventHostArray.get(i);
                        // The check is a substring match. A host that appears in the failed URL
                        // (the one that URL was built from) is skipped, so the failing server is
                        // not pinged again.
                        if (url.contains(host)) {
                            Logger.infoWithTag(TAG, "BIZ_PFO 防封杀 contains url =" + url + " host=" + host);
                            // 进入到下次循环
                            continue;
                        }
                        // Each ping blocks, so the total failover time grows with the number of
                        // unreachable candidates tried before one answers.
                        boolean canUseHost = ping(context, host);
                        if (canUseHost) {
                            // 有可用的服务器
                            canUseHostServe = host;
                            break;
                        }
                    }
                }


                // 从默认的 中没有找到可用的服务器
                if (TextUtils.isEmpty(canUseHostServe)) {
                    // The backup list is fetched, synchronously, only when no default or
                    // configured host answered; its entries are filtered and pinged in the same
                    // way.
                    USDKPreventForceOutBean hostServe = USDKPreventForceOutBean.getUSDKPreventForceOutBean(UsdkHttpApi.getBakHost(context));
                    List<String> httpserverList = hostServe.getHttpserver();
                    if (httpserverList != null && httpserverList.size() > 0) {
                        for (int i = 0; i < httpserverList.size(); i++) {
                            String host = httpserverList.get(i);
                            if (url.contains(host)) {
                                Logger.infoWithTag(TAG, "BIZ_PFO 防封杀 contains url =" + url + " host=" + host);
                                continue;
                            }
                            boolean canUseHost = ping(context, host);
                            if (canUseHost) {
                                // 有可用的服务器
                                canUseHostServe = host;
                                break;
                            }
                        }
                    }
                }
                // When no candidate answered, the business callback gets the original failure
                // response.
                if (TextUtils.isEmpty(canUseHostServe)) {
                    Logger.infoWithTag(TAG, "BIZ_PFO 防封杀处理逻辑退出 canUseHostServe=" + canUseHostServe);
                    callback.onFailed(response);
                } else {
                    // 1 找到可用的服务器 设置到prefs文件夹中去
                    UsdkHttpApi.setBaseUrl(context, canUseHostServe);

                    // 2 取原请求的路径拼接到新的服务器
                    String path = UrlUtils.getPath(url);
                    // Removes one trailing slash from the chosen host before joining the path, so
                    // a host ending in "x/" becomes "x", which avoids a doubled slash when the
                    // path begins with one.
                    if (canUseHostServe.endsWith("/")) {
                        StringBuffer buffer = new StringBuffer(canUseHostServe);
                        buffer.delete(canUseHostServe.length() - 1, canUseHostServe.length());
                        canUseHostServe = buffer.toString();
                    }
                    String newUrl = canUseHostServe + path;
                    Logger.infoWithTag(TAG, "BIZ_PFO 防封杀处理逻辑 canUseHostServe=" + canUseHostServe + "  path=" + path + "  newUrl=" + newUrl);
                    // 3 发起重新请求
                    needPreventForceOut = false;
                    // The replay is always synchronous, whatever the original sync flag was. A
                    // POST resends the stored map, while a GET resends only what newUrl carries.
                    if (post) {
                        httpRequest.postSync(context, newUrl, params, this);
                    } else {
                        httpRequest.getSync(context, newUrl, this);
                    }
                }
            } catch (Exception e) {
                // Any exception in the failover path turns into a single onFailed call with the
                // original failure response.
                Logger.error(TAG, "BIZ_PFO 防封杀处理逻辑异常 e=" + e.getLocalizedMessage());
                callback.onFailed(response);
            }
        }

        /**
         * 上下文
         */
        public void setContext(Context context) {
            this.context = context;
        }

        /**
         * url
         */
        public void setUrl(String url) {
            this.url = url;
        }

        public void setParams(Map<String, Object> params) {
            // Set only by sendPost; GET requests leave it null because their parameters are in the
            // URL.
            this.params = params;
        }

        public void setSync(boolean sync) {
            this.sync = sync;
        }

        public void setPost(boolean post) {
            this.post = post;
        }

    }

}
