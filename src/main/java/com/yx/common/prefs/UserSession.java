/*
 * Keeps the signed-in user's session in one process-wide object whose values live under one
 * CallPrefs store name, so getters read storage again rather than trusting memory. App id and app
 * key are stored as given. Caller phone, ssid, uid and account id are written through
 * Md5Utils.encrypt and then Base64Util.encode, and read back in reverse order, with an empty
 * stored value returned as "". getCallerPhone(), getSsid(), getUid(), getMode and setMode use the
 * context from setContext, so that call must come first. The static brand methods parse the stored
 * brand-info JSON on each call and fall back to false, 0 or null.
 */
package com.yx.common.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.bean.BrandInfoBean;
import com.yx.common.codec.Base64Util;
import com.yx.common.interfaces.USDKAppCallback;
import com.yx.login.USDKIAppLoginCallback;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.event.EventReporter;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.CallPrefs;
import com.belromex.call.utils.Md5Utils;

/**
 * 用户登录账户后的会话类，信息持久化在本地(全局可以访问)
 */
public class UserSession {

    private static final String logTag = USDKCallClient.TAG_USDK;

    /**
     * Holder-class idiom: the JVM initialises Holder, and so creates the instance, only on the
     * first getInstance call, and the language makes class initialisation thread-safe.
     */
    private static class Holder {
        private static final UserSession instance = new UserSession();
    }


    /**
     * getMode returns -1 when no mode has been stored, which is neither of these two values, so
     * callers must handle three results.
     */
    public static int MODE_DEFAULT = 0;//默认模式
    public static int MODE_DIRECT = 1;//直连模式

    private UserSession() {}

    public static UserSession getInstance() {
        return Holder.instance;
    }

    /**
     * Every key in this class, for instance and static methods alike, is stored under this single
     * prefs name.
     */
    private static String prefsName = "USDKUSER";

    private String appIdKey = "KEY_APPID";
    private String appKeyKey = "KEY_APPKEY";
    private String callerPhoneKey = "KEY_CALLERPHONE";
    private String ssidKey = "KEY_SSID";
    private String uidKey = "KEY_UID";
    private String accountIdKey = "KEY_ACOUNTID";
    private String modeKey = "KEY_MODE";//登录模式的保存


    /**
     * These caches also serve as the default passed to getValue, so when the store has no entry
     * the getter returns the last value held in memory, initially "".
     */
    private String appId = "";
    private String appKey = "";
    private int mode = MODE_DEFAULT;

    public String getAppId(Context context) {
        // For example, setAppId(ctx, "a1") stores and caches "a1". If the stored entry is later
        // missing, getAppId still returns "a1", because the cache is the default.
        appId = (String) CallPrefs.getInstance().getValue(context, prefsName, appIdKey, appId);
        return appId;
    }

    /**
     * Returns the literal "USDKdemo" only while setContext has not been called. Otherwise it
     * returns the stored app id.
     */
    public String getAppIdOrDemo() {
        return context == null ? "USDKdemo" : getAppId(context);
    }

    public void setAppId(Context context, String appId) {
        CallPrefs.putValue(context, prefsName, appIdKey, appId);
        this.appId = appId;
    }

    public String getAppKey(Context context) {
        appKey = (String) CallPrefs.getInstance().getValue(context, prefsName, appKeyKey, appKey);
        return appKey;
    }

    public void setAppKey(Context context, String appKey) {
        this.appKey = appKey;
        CallPrefs.putValue(context, prefsName, appKeyKey, appKey);
    }

    public String getCallerPhone() {
        return getCallerPhone(context);
    }

    /**
     * Decodes the Base64 text, then applies Md5Utils.decrypt, undoing setCallerPhone. Unlike
     * getSsid there is no catch here, so an exception from either step reaches the caller.
     */
    public String getCallerPhone(Context context) {
        String callerPhone = (String) CallPrefs.getValue(context, prefsName, callerPhoneKey, "");
        if (TextUtils.isEmpty(callerPhone)) return "";
        return Md5Utils.decrypt(Base64Util.decode(callerPhone));
    }

    /**
     * An empty or null phone is stored as "" without encrypting, so getCallerPhone later
     * short-circuits to "". Any exception during encoding or writing is logged and not thrown.
     */
    public void setCallerPhone(Context context, String callerPhone) {
        try {
            if (TextUtils.isEmpty(callerPhone)) {
                CallPrefs.putValue(context, prefsName, callerPhoneKey, "");
            } else {
                String enc = Base64Util.encode(Md5Utils.encrypt(callerPhone));
                CallPrefs.putValue(context, prefsName, callerPhoneKey, enc);
            }
        } catch (Exception e) {
            Logger.error(logTag, "设置主叫手机号出错 e=" + e.getMessage());
        }
    }

    /**
     * True only when the decrypted ssid is non-empty. A read that throws yields "" from getSsid,
     * so it gives false.
     */
    public boolean hasSsid(Context context) {
        return !TextUtils.isEmpty(getSsid(context));
    }

    public String getSsid() {
        return getSsid(context);
    }

    /**
     * Any failure in the read, decode or decrypt is logged and turned into "", so callers never
     * see an exception from this method.
     */
    public String getSsid(Context context) {
        String ssid = "";
        try {
            ssid = (String) CallPrefs.getInstance().getValue(context, prefsName, ssidKey, "");
            if (TextUtils.isEmpty(ssid)) return "";
            return Md5Utils.decrypt(Base64Util.decode(ssid));
        } catch (Exception e) {
            Logger.error(USDKCallClient.TAG_USDK, "error =" + e.getMessage());
            return "";
        }
    }

    /**
     * The empty branch clears the entry. logout relies on this, and isLoggedIn then fails its ssid
     * check.
     */
    public void setSsid(Context context, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            CallPrefs.putValue(context, prefsName, ssidKey, "");
        } else {
            String enc = Base64Util.encode(Md5Utils.encrypt(ssid));
            CallPrefs.putValue(context, prefsName, ssidKey, enc);
        }
    }

    public String getUid() {
        return getUid(context);
    }

    public String getUid(Context context) {
        try {
            String uid = (String) CallPrefs.getInstance().getValue(context, prefsName, uidKey, "");
            if (TextUtils.isEmpty(uid)) return "";
            return Md5Utils.decrypt(Base64Util.decode(uid));
        } catch (Exception e) {
            Logger.error(USDKCallClient.TAG_USDK, "error =" + e.getMessage());
        }
        return "";
    }

    /**
     * Unlike setSsid there is no empty check, so the "" passed by logout goes through
     * Md5Utils.encrypt and Base64Util.encode like any other value. The same holds for
     * setAccountId.
     */
    public void setUid(Context context, String uid) {
        String enc = Base64Util.encode(Md5Utils.encrypt(uid));
        CallPrefs.putValue(context, prefsName, uidKey, enc);
    }

    public void setAccountId(Context context, String accountId) {
        String enc = Base64Util.encode(Md5Utils.encrypt(accountId));
        CallPrefs.putValue(context, prefsName, accountIdKey, enc);
    }

    /**
     * Same read path as getUid: a missing entry or any exception gives "".
     */
    public String getAccountId(Context context) {
        try {
            String accountId = (String) CallPrefs.getInstance().getValue(context, prefsName, accountIdKey, "");
            if (TextUtils.isEmpty(accountId)) return "";
            return Md5Utils.decrypt(Base64Util.decode(accountId));
        } catch (Exception e) {
            Logger.error(USDKCallClient.TAG_USDK, "error =" + e.getMessage());
        }
        return "";
    }

    /**
     * 获取当前的登录模式
     *
     * @return 0：默认         1：直连         -1：未设置
     */
    public int getMode() {
        // With the default of -1, a fresh store returns -1. The int cast relies on setMode having
        // stored an int under this key.
        mode = (int) CallPrefs.getInstance().getValue(context, prefsName, modeKey, -1);
        return mode;
    }

    /**
     * 设置当前的模式
     *
     * @param mode 0：默认         1：直连
     */
    public void setMode(int mode) {
        // The mode is cached and persisted using the context field, not a parameter.
        this.mode = mode;
        CallPrefs.putValue(context, prefsName, modeKey, mode);
    }


    private boolean hasAppKey(Context context) {
        return !TextUtils.isEmpty(getAppKey(context));
    }

    private boolean hasAppId(Context context) {
        return !TextUtils.isEmpty(getAppId(context));
    }

    /**
     * Reads the app key and the app id from storage, one after the other. Only when both are
     * non-empty is the app treated as having credentials.
     */
    public boolean hasCredentials(Context context) {
        boolean hasKey = hasAppKey(context);
        boolean hasId = hasAppId(context);
        return hasKey && hasId;
    }

    /**
     * Needs credentials, a stored ssid and a connected TCP link, in that order of evaluation. Its
     * context comes from USDKCallClient rather than from this class's field, and any exception
     * yields false.
     */
    public boolean isLoggedIn() {
        Context context = USDKCallClient.getInstance().getContext();
        try {
            boolean isConnected = TcpManager.getInstance().isConnected();
            return hasCredentials(context) && hasSsid(context) && isConnected;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The sdk_logout event is counted and reported before the session values are cleared. App id,
     * app key, mode and brand data are left in place, so hasCredentials can stay true after logout
     * while isLoggedIn becomes false.
     */
    public void logout(Context context) {
        EventReporter.getInstance().incrementEvent(context, "sdk_logout");
        EventReporter.getInstance().reportEvents(context);
        setSsid(context, "");
        setCallerPhone(context, "");
        setAccountId(context, "");
        setUid(context, "");
    }

    /**
     * A plain holder: this class only stores and returns the app callback.
     */
    private USDKAppCallback appCallback;

    public USDKAppCallback getAppCallback() {
        return appCallback;
    }

    public void setAppCallback(USDKAppCallback appCallback) {
        this.appCallback = appCallback;
    }

    /**
     * Set through setContext and used by the overloads that take no Context. It stays null until
     * that call.
     */
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Set before a login attempt. Whichever of onLoginSuccess or onLoginFailed runs first consumes
     * it.
     */
    private USDKIAppLoginCallback loginCallback;
    public void setLoginCallback(USDKIAppLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void onLoginSuccess(final Object data) {
        Logger.infoWithTag(logTag, "登录成功回调 appLoginCallback=" + loginCallback);
        // The callback is one-shot. It is taken before delivery, so it has to be set again before
        // the next login, and a second login at once does not deliver it twice.
        final USDKIAppLoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback != null) {
            // Delivery is posted to the main thread. The runnable captures the final local copy
            // because the field has already been cleared.
            USDKCallClient.getInstance().runInMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        }
    }

    public void onLoginFailed(final Object data) {
        Logger.error(logTag, "登录失败回调 appLoginCallback=" + loginCallback);
        // Failure takes the callback just like success does.
        final USDKIAppLoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback != null) {
            USDKCallClient.getInstance().runInMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(data);
                }
            });
        }
    }

    private static String brandInfoKey = "KEY_BRANDINFO";

    /**
     * A null value is stored as "" so that the brand readers always get a String from the store.
     */
    public static void setBrandInfo(Context context, String brandInfo) {
        if (brandInfo == null) {
            brandInfo = "";
        }
        CallPrefs.putValue(context, prefsName, brandInfoKey, brandInfo);
    }

    /**
     * 是否有品牌通讯录权限
     */
    public static boolean hasBrandPermission(Context context) {
        // Four gates run in order: the parse result is null, its data is null, isSuccess is false,
        // or an exception is thrown. Each gives false, and only after all pass is isVbContacts
        // returned.
        try {
            String json = (String) CallPrefs.getValue(context, prefsName, brandInfoKey, "");
            Logger.infoWithTag(logTag, "获取品牌通讯录权限 json=" + json);
            BrandInfoBean brandInfoBean = BrandInfoBean.parse(json);
            Logger.infoWithTag(logTag, "获取品牌通讯录权限 brandInfoBean=" + brandInfoBean);
            if (brandInfoBean == null) {
                Logger.infoWithTag(logTag, "获取品牌通讯录权限 brandInfoBean=" + brandInfoBean);
                return false;
            }
            if (brandInfoBean.data == null) {
                Logger.infoWithTag(logTag, "获取品牌通讯录权限 brandInfoBean.data =" + brandInfoBean.data );
                return false;
            }
            boolean success = brandInfoBean.isSuccess();
            if (!success) {
                Logger.infoWithTag(logTag, "获取品牌通讯录权限 isSuccess =" + success );
                return false;
            }
            return brandInfoBean.isVbContacts();
        } catch (Exception e) {
            Logger.error(logTag, "获取品牌通讯录权限异常 e=" + e.getLocalizedMessage());
        }
        return false;
    }

    private static String brandContactsKey = "KEY_BRANDCONTACTS";
    /**
     * Returns "" when nothing is stored, and null only when the read throws.
     */
    public static String getBrandContacts(Context context) {
        try {
            return (String) CallPrefs.getValue(context, prefsName, brandContactsKey, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setBrandContacts(Context context, String contacts) {
        if (contacts == null) {
            contacts = "";
        }
        CallPrefs.putValue(context, prefsName, brandContactsKey, contacts);
    }

    /**
     * Applies the same three checks as hasBrandPermission but returns the app name. Every failure
     * path, including a swallowed exception, gives null.
     */
    public static String getBrandInfoValue(Context context) {
        try {
            String json = (String) CallPrefs.getValue(context, prefsName, brandInfoKey, "");
            BrandInfoBean brandInfoBean = BrandInfoBean.parse(json);
            if (brandInfoBean == null) {
                return null;
            }
            if (brandInfoBean.data == null) {
                return null;
            }
            boolean success = brandInfoBean.isSuccess();
            if (!success) {
                return null;
            }
            return brandInfoBean.getAppName();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Skips the null, data and success checks. A null parse result makes the isCallback call
     * throw, and the catch turns that into false; hasCrmPermission and getCallType behave alike.
     */
    public static boolean hasCallbackPermission(Context context) {
        try {
            String json = (String) CallPrefs.getValue(context, prefsName, brandInfoKey, "");
            BrandInfoBean brandInfoBean = BrandInfoBean.parse(json);
            return brandInfoBean.isCallback();
        } catch (Exception e) {
            Logger.error(logTag, "获取回拨权限异常 e=" + e.getLocalizedMessage());
        }
        return false;
    }

    public static boolean hasCrmPermission(Context context) {
        try {
            String json = (String) CallPrefs.getValue(context, prefsName, brandInfoKey, "");
            BrandInfoBean brandInfoBean = BrandInfoBean.parse(json);
            return brandInfoBean.isCrm();
        } catch (Exception e) {
            Logger.error(logTag, "获取CRM权限异常 e=" + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Gives 0 whenever the read, the parse or getCallType fails.
     */
    public static int getCallType(Context context) {
        try {
            String json = (String) CallPrefs.getValue(context, prefsName, brandInfoKey, "");
            BrandInfoBean brandInfoBean = BrandInfoBean.parse(json);
            return brandInfoBean.getCallType();
        } catch (Exception e) {
            Logger.error(logTag, "获取CallType异常 e=" + e.getLocalizedMessage());
        }
        return 0;
    }

    /**
     * 是否有品牌通讯录权限
     */
    public static boolean hasBrandCallPermission(Context context) {
        // Same gate order as hasBrandPermission, but the final answer comes from
        // isSaveAddressBook.
        try {
            String json = (String) CallPrefs.getValue(context, prefsName, brandInfoKey, "");
            BrandInfoBean brandInfoBean = BrandInfoBean.parse(json);
            if (brandInfoBean == null) {
                Logger.infoWithTag(logTag, "获取品牌通讯录权限 brandInfoBean=" + brandInfoBean);
                return false;
            }
            if (brandInfoBean.data == null) {
                Logger.infoWithTag(logTag, "获取品牌通讯录权限 brandInfoBean.data =" + brandInfoBean.data );
                return false;
            }
            boolean success = brandInfoBean.isSuccess();
            if (!success) {
                Logger.infoWithTag(logTag, "获取品牌通讯录权限 isSuccess =" + success );
                return false;
            }
            return brandInfoBean.isSaveAddressBook();
        } catch (Exception e) {
            Logger.error(logTag, "获取品牌通讯录权限异常 e=" + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * 0 is returned for a null bean, null data, an unsuccessful result or an exception. A caller
     * therefore cannot tell any of these from a stored app code of 0.
     */
    public static int getBrandCode(Context context) {
        try {
            String json = (String) CallPrefs.getValue(context, prefsName, brandInfoKey, "");
            BrandInfoBean brandInfoBean = BrandInfoBean.parse(json);
            if (brandInfoBean == null) {
                Logger.infoWithTag(logTag, "获取品牌Code brandInfoBean=" + brandInfoBean);
                return 0;
            }
            if (brandInfoBean.data == null) {
                Logger.infoWithTag(logTag, "获取品牌Code brandInfoBean.data =" + brandInfoBean.data );
                return 0;
            }
            boolean success = brandInfoBean.isSuccess();
            if (!success) {
                Logger.infoWithTag(logTag, "获取品牌Code isSuccess =" + success );
                return 0;
            }
            return brandInfoBean.getAppCode();
        } catch (Exception e) {
            Logger.error(logTag, "获取品牌Code异常 e=" + e.getLocalizedMessage());
        }
        return 0;
    }


    /**
     * Decrypts all four encrypted values but logs only "***" or "" for each, so the log shows
     * which values are set without revealing them.
     */
    public void logBizInfo(Context context) {
        String uid = getUid(context);
        String ssid = getSsid(context);
        String accountId = getAccountId(context);
        String phone = getCallerPhone(context);
        Logger.info("BIZ_BUILD uid = " + (TextUtils.isEmpty(uid) ? "" : "***"));
        // the session id is a secret, only log whether it is set
        Logger.info("BIZ_BUILD ssid = " + (TextUtils.isEmpty(ssid) ? "" : "***"));
        Logger.info("BIZ_BUILD accountId = " + (TextUtils.isEmpty(accountId) ? "" : "***"));
        Logger.info("BIZ_BUILD phone = " + (TextUtils.isEmpty(phone) ? "" : "***"));
    }
}
