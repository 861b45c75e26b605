/*
 * Holds process-wide SDK state in one lazily created instance: the application Context, a
 * main-looper Handler and three service slots (tcp, dial, ugo), beside shared log tags, version
 * strings, notification ids and socket operation codes. registerUSDK has to run first. It stores
 * the Context here and in UserSession, sets direct mode with the app key and id, then starts the
 * other SDK parts. getUSDKService fills each service slot on its first request and returns the
 * same object after that. The directory helpers build their paths from the app id that UserSession
 * reports.
 */
package com.yx.ytx.call.client;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.yx.activity.USDKInCallActivity;
import com.yx.activity.USDKLoginActivity;
import com.yx.activity.USDKOutCallActivity;
import com.yx.api.USDKApi;
import com.yx.common.SdkBuild;
import com.yx.common.biz.BrandSyncLauncher;
import com.yx.common.biz.PreventForceOutChecker;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.prefs.CallLauncher;
import com.yx.common.prefs.CommonHelper;
import com.yx.common.prefs.UserSession;
import com.yx.network.tcp.USDKTcpProxy;
import com.yx.network.tcp.USDKTcpService;
import com.yx.ytx.call.dial.USDKDialManagerDefault;
import com.yx.ytx.call.dial.USDKDialService;
import com.yx.ytx.call.dial.USDKDialServiceImpl;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.manager.USDKDialManager;
import com.yx.ytx.call.manager.USDKSPManager;
import com.yx.ytx.call.prefs.CallPrefs;
import com.yx.ytx.call.ugo.USDKUGOService;
import com.yx.ytx.call.ugo.USDKUGOServiceImpl;

public class USDKCallClient {

	//tag
	public final static String BIZ_PFO = "BIZ_PFO ";
	public final static String BIZ_BUILD = "BIZ_BUILD ";
	public final static String BIZ_UIMODIFY = "BIZ_UIMODIFY ";
	public final static String BIZ_ACCESS_TCP = "BIZ_ACCESS_TCP";

	public final static String TAG_BrandContact = "BrandC ";
	public final static String TAG_CRM = "CRM ";
	public final static String TAG_DIALPLATE = "DIALPLATE ";

	public static final String TAG_REPORT = "TAG_REPORT";

    public static final String TAG_TEST = "TAG_TEST";

	public static final String TAG_TRANCE = "TAG_TRANCE";

	// main loop thread handler
	private Handler handler = null;
	// tcp service
	private USDKTcpService tcpService = null;
	// dial service
	private USDKDialService dialService = null;
	// ugo service
	private USDKUGOService ugoService = null;

	/**
	 * Not final, but TAG_UGOSERVE, TAG_USDKTCPMANAGER, TAG_RESPONSEDATA and TAG_HEARTBEAT copy its
	 * value when the class initialises, so a later assignment to TAG_USDK does not reach them.
	 */
	public static String TAG_USDK = "TAG_USDK";

	//对ugo扫码连接后的状态变化作出监听
	public static final String BRAODCAST_UPDATE_UGO_CONNECT_STATE_KEY = "updataUgoConnectStateKey";
	public static final String BRAODCAST_UPDATE_UGO_CONNECT_STATE = "updataUgoConnectState";

	// tcp connection log tag
	public static String TAG_UGOSERVE = TAG_USDK;
	public static String TAG_USDKTCPMANAGER = TAG_USDK;
	public static final String TAG_RESPONSEDATA = TAG_USDK;
	public static final String TAG_HEARTBEAT = TAG_USDK;

	public static String UXIN_CALL_SDK_VERSION = "4.9.2";
	public static String UXIN_SDK_VERSION = "1.9.2.1";
	// type of android
	public static String PV = "1";
	// app version
	public static String UXIN_CALL_APP_VERSION = "58_SDK_0_1";
	// type of android
	public static String UXIN_CALL_SDK_PV = "android";
	public static String UXIN_CALL_SDK_U = "5998";

	public static int SN = 0;

	public static final String APIV = "1";

	//logo md5
	public static final String LOGO_MD5 = "31ddc5a1a629295c41f1b7248a3ce9f1";
	//心跳包id
	public static final int HEARTBEAT_ID = 10001;
	//书面通知id
	public static final int NOTIFICATION_ID_INCOMMING_NORMAL = 10103;
	//大图通知id
	public static final int NOTIFICATION_ID_INCOMING_BIG_VIEW_ACTION = 10104;
	//头像通知id
	public static final int NOTIFICATION_ID_INCOMING_HEAD_VIEW_ACTION = 10105;
	//接听通知按钮id
	public static final int NOTIFICATION_ID_ANSWER = 10106;
	//取消通知按钮id
	public static final int NOTIFICATION_ID_HANGUP = 10107;

	// 打开incall界面通知id
	public final static int ACTION_TO_INCALL = 10100;

	/**
	 * Service type codes accepted by getUSDKService; any other value makes it return null.
	 */
	public static final int USDKTCPSERVICE = 1;
	public static final int USDKDIALSERVICE = 2;
	public static final int USDKUGOSERVICE = 3;

	private final static String DIRFILE = "UxinSDK";

	private Context context = null;

	/**
	 * Codes for socket events; the values are distinct but not contiguous (0, 1, 10, 5, 6, 7, 8),
	 * so compare against the constants rather than a range.
	 */
	public static final int SOCKET_INTERNAL_TYPE = 0; //内部发送的错误类型
	public static final int SOCKET_LOGIN_STATUS_OP = 1; //登陆状态操作
	public static final int SOCKET_CALL = 10; //创建拨打电话
	public static final int SOCKET_CONNET_OP = 5; //重新连接
	public static final int SOCKET_COMPULSORY_OP = 6; //强制下线
	public static final int SOCKET_SERVICE_STOP_OP = 7;//服务停止
	public static final int SOCKET_SERVICE_HEART_TIMEOUT = 8; //心跳超时

	/**
	 * Runs init, so the handler is bound to the main looper as soon as the single instance is
	 * built.
	 */
	private USDKCallClient() {
		init();
	}

	/**
	 * The holder class is initialised once, on the first getInstance call, which creates the
	 * instance lazily without explicit locking.
	 */
	private static class SingletonStaticInternalClass {
		private static final USDKCallClient instance = new USDKCallClient();
	}

	public static USDKCallClient getInstance() {
		return SingletonStaticInternalClass.instance;
	}

	private void init() {
		// The main looper is used whichever thread triggers construction, so work posted through
		// handler always runs on the main thread.
		Looper mainLooper = Looper.getMainLooper();
		handler = new Handler(mainLooper);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * registerUSDK calls this; the stored context is the one getUSDKService hands to
	 * USDKDialServiceImpl, which gets null if the dial service is requested before registration.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Image cache path is getUSDKDir plus "/image"; getContactsDir appends "/contacts/image" in
	 * the same way.
	 */
	public static String getBitMapCacheDir(){
		return getUSDKDir() + "/image";
	}

	public static String getContactsDir(){
		return getUSDKDir() + "/contacts/image";
	}

	public static String getUSDKDir() {
		// Fallback root, kept when the external storage lookup throws.
		String dir = "/mnt";
		try {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} catch (Exception e) {
			Logger.infoWithTag(TAG_USDK, "e="+e.getMessage());
		}
		// With root "/sdcard" and app id "123" this yields "/sdcard/" + DIRFILE + "/123".
		return dir + "/" + DIRFILE + "/" + UserSession.getInstance().getAppIdOrDemo();
	}

	public static String getUSDKLogDir() {
		// Unlike getUSDKDir this path has no storage root; app id "123" gives DIRFILE +
		// "/123/log", and the crash variant below adds "/crash".
		return DIRFILE + "/" + UserSession.getInstance().getAppIdOrDemo() + "/" + "log";
	}

	public static String getUSDKCrashLogDir() {
		return DIRFILE + "/" + UserSession.getInstance().getAppIdOrDemo() + "/" + "log" + "/" + "crash";
	}

	public static void show(Context context) {
		Logger.infoWithTag(TAG_USDK, BIZ_BUILD + "USDKVersion=" + UXIN_SDK_VERSION);
		Logger.infoWithTag(TAG_USDK, BIZ_BUILD + "UXIN_CALL_SDK_VERSION=" + UXIN_CALL_SDK_VERSION);
		Logger.infoWithTag(TAG_USDK, BIZ_BUILD + "url=" + UsdkHttpApi.getBaseUrlCached(context));
	}

	/**
	 * <B>main register</B>
	 * <B>说明</B>主要完成USDK的初始化
	 * @param context
	 * @param appKey
	 * @param appId
	 */
	public static void registerUSDK(Context context, String appKey, String appId) {
		// The Context is stored on the client and in UserSession before the key and id setters,
		// which also take it, and before the start-up calls from SdkBuild onward.
		Logger.info("registerUSDK");
		USDKCallClient.getInstance().setContext(context);
		UserSession.getInstance().setContext(context);
		UserSession.getInstance().setMode(UserSession.MODE_DIRECT);
		UserSession.getInstance().setAppKey(context,appKey);
		UserSession.getInstance().setAppId(context,appId);
		SdkBuild.initSdk(context);
		CommonHelper.getInstance().init(context);
		// 初始化项目activity.
		USDKApi.getInstance().setLoginActivity(USDKLoginActivity.class.getName());
		USDKApi.getInstance().setInCallActivity(USDKInCallActivity.class.getName(), null);
		USDKApi.getInstance().setOutCallActivity(USDKOutCallActivity.class.getName(), null);

		// Initialises the USDKUGOServiceImpl singleton, the same object getUSDKService later
		// places in the ugo slot.
		USDKUGOServiceImpl.getInstance().initUGo(context);

		CallLauncher.init(context);
		// The brand sync receives the same appKey and appId just saved in UserSession, and the
		// force-out check runs last with a null second argument.
		BrandSyncLauncher.startBrandSync(context, appKey, appId);
		PreventForceOutChecker.checkPreventForceOut(context, null);
	}

	public USDKTcpService getTcpService() {
		return tcpService;
	}

	public void setTcpService(USDKTcpService tcpService) {
		this.tcpService = tcpService;
	}

	public USDKDialService getDialService() {
		return dialService;
	}

	public void setDialService(USDKDialService dialService) {
		this.dialService = dialService;
	}

	public USDKUGOService getUgoService() {
		return ugoService;
	}

	public void setUgoService(USDKUGOService ugoService) {
		this.ugoService = ugoService;
	}

	/**
	 * get USDK Service
	 * @param serviceType
	 * @return
	 */
	public static Object getUSDKService(int serviceType) {
		// Lookup-or-create by type; the result is returned as Object, so callers cast it to the
		// interface that matches serviceType.
		Object serviceObject = null;
		switch (serviceType) {
		case USDKTCPSERVICE:
			serviceObject = getInstance().getTcpService();
			// A service set earlier through setTcpService is returned as is; otherwise a proxy is
			// created once and cached in the slot.
			if (serviceObject == null) {
				serviceObject = new USDKTcpProxy();
				getInstance().setTcpService((USDKTcpService) serviceObject);
			}
			break;

		case USDKDIALSERVICE:
			serviceObject = getInstance().getDialService();
			if (serviceObject == null) {
				// Built from the Context that registerUSDK stored on this client.
				serviceObject = new USDKDialServiceImpl(getInstance().context);
				getInstance().setDialService((USDKDialService) serviceObject);
			}
			break;
		case USDKUGOSERVICE:
			serviceObject = getInstance().getUgoService();
			if(serviceObject == null){
				// Unlike the other two slots, this one takes an existing singleton rather than a
				// new object.
				serviceObject = USDKUGOServiceImpl.getInstance();
				getInstance().setUgoService((USDKUGOService) serviceObject);
			}
			break;
		default:
			break;
		}
		return serviceObject;
	}

	/**
	 * run in main thread
	 * @param runnable
	 */
	public void runInMainThread(Runnable runnable) {
		// The runnable is posted to the main looper's queue, so it runs later even when the caller
		// is already on the main thread; a null runnable is ignored.
		if (handler != null && runnable != null) {
			handler.post(runnable);
		}
	}

	/**
	 * These accessors return the singletons of other classes, the same object on every call, and
	 * not fields of this client.
	 */
	public UserSession userManager(){
		return UserSession.getInstance();
	}

	public USDKDialManager dialManager(){
		return USDKDialManagerDefault.getInstance();
	}

	public USDKSPManager spManager() {
		return CallPrefs.getInstance();
	}
}
