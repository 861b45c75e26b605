/*
 * Keeps the TCP link to the call server running in the background. onCreate registers receivers
 * for the TCP message and login broadcasts, for network changes and for screen state. Each start
 * command asks the TCP service to connect with the stored session ids and starts the heartbeat
 * alarm. onDestroy unregisters those receivers and discards the TCP service. Screen-on events hand
 * a reconnect check to the background runner. The receiver fields are null until registration, so
 * they also record what is registered.
 */
package com.yx.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.yx.common.prefs.BackgroundTaskRunner;
import com.yx.common.prefs.UserSession;
import com.yx.network.tcp.USDKTcpService;
import com.yx.network.tcp.TcpManager;
import com.yx.receiver.USDKConnectionServiceReceiver;
import com.yx.receiver.USDKNetworkChangeReceiver;
import com.yx.receiver.USDKScreenListener;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;
import com.belromex.call.utils.NetworkReceiverUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @ClassName: USDKConnectionService 
 * @Description: tcp服务
 */
public class USDKConnectionService extends Service{

	public static final String ACTION_OUT_CALL_TYPE_KEY = "action.com.yx.callsdk.outcall.type.key";
	public static final String TAG = USDKCallClient.TAG_USDK;
	public static final String ACTION_COM_YX_CALLSDK_START_ACTION = "action.com.yx.callsdk.connectservice";
	public static final String ACTION_COM_YX_CALLSDK_RECONNECT_ACTION = "action.com.yx.connection.rerequest";
	public static final String ACTION_COM_YX_CALLSDK_RECONNECT_KEY = "RECONNECT_ACTION_KEY";
	/**
	 * The login-success and new-message actions are the two actions init registers the connection
	 * receiver for.
	 */
	public static final String ACTION_COM_YX_CALLSDK_TCP_LOGIN_SUCCESS="action.com.yx.callsdk.tcp.login.success";
	public static final String ACTION_COM_YX_CALLSDK_TCP_NEW_MESSAGE = "action.com.yx.callsdk.tcp.new.message";
	public static final int SERVICE_OUT_CALL_METHOD_BY_OTT = 1;
	public static final int SERVICE_OUT_CALL_METHOD_BY_DIRECT = 2;
	
	private USDKConnectionServiceReceiver mUSDKConnectionServiceReceiver = null;
	private USDKNetworkChangeReceiver netChangeReceiver;
	private USDKScreenListener screenListener;
	
	

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; callers can only start this service.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.infoWithTag(USDKCallClient.TAG_USDK, "USDKConnection onCreate");
		init(this);
	}

	private void init(Context service) {
		Logger.infoWithTag(USDKCallClient.TAG_USDK, "USDKConnection init");
		// 注册tcp receive 以及网络 锁屏等receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_COM_YX_CALLSDK_TCP_NEW_MESSAGE);
		filter.addAction(ACTION_COM_YX_CALLSDK_TCP_LOGIN_SUCCESS);
		
		// Each receiver is created and registered only while its field is still null.
		if(mUSDKConnectionServiceReceiver==null){
			mUSDKConnectionServiceReceiver = new USDKConnectionServiceReceiver();
			registerReceiver(mUSDKConnectionServiceReceiver, filter);
		}
		// 监听网络状态变化
		if(netChangeReceiver==null){
			netChangeReceiver = new USDKNetworkChangeReceiver();
			NetworkReceiverUtils.registerNetworkReceiver(netChangeReceiver,this);
		}
		
		// 监听开屏状态
		if (null == screenListener) {
			screenListener = new USDKScreenListener(service);
			screenListener.begin(new USDKScreenStateListenerImpl());
			// After 2*60*1000 ms, which is two minutes, begin is called again with a fresh
			// listener impl. The task reads the field at that moment, so it skips the call if
			// onDestroy has already cleared the listener.
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					Logger.infoWithTag(TAG, "注册开屏 ");
					USDKScreenListener listener = screenListener;
					if(listener!=null){
						listener.begin(new USDKScreenStateListenerImpl());
					}
				}
			}, 2*60*1000L);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.infoWithTag(USDKCallClient.TAG_USDK, "USDKConnection -- onStartCommand -- ");
		// Every startService call leads here, so each one triggers a connect attempt with the
		// session's ssid and uid. The TCP service gets null as its fourth argument.
		autoConnectTcpService();
		//开启心跳定时器
        TcpManager.getInstance().startHeartBeatAlarm(USDKConnectionService.this);
		// Asks the system to recreate the service if it is killed while started.
		return START_STICKY_COMPATIBILITY;
	}
	
	/*
	 * 自动连接tcp服务
	 */
	private void autoConnectTcpService(){
		String ssid = UserSession.getInstance().getSsid(this);
		String uid = UserSession.getInstance().getUid(this);
		((USDKTcpService)USDKCallClient.getUSDKService(1)).autoConnectTcpService(
				this, ssid, uid, null);
	}
	
	@Override
	public void onDestroy() {
		// The steps run in order inside one try. The first step that throws ends the teardown, its
		// message is logged, and super.onDestroy still runs.
		try {
			Logger.error(USDKCallClient.TAG_USDK, "服务将死亡 ");
			unregisterReceiver(mUSDKConnectionServiceReceiver);
			mUSDKConnectionServiceReceiver = null;
			
			NetworkReceiverUtils.unregisterNetworkReceiver(netChangeReceiver, this);
			netChangeReceiver=null;
			screenListener.unregisterListener();
			screenListener = null;
			
			((USDKTcpService)USDKCallClient.getUSDKService(1)).discardTcpService();
			
		} catch (Exception e) {
			Logger.error(USDKCallClient.TAG_USDK, "服务将死亡 出现异常e="+e.getMessage());
		}
		super.onDestroy();
	}
	
	
	/**
	 * Only screen-on does any work; screen-off and unlock just log.
	 */
	class USDKScreenStateListenerImpl implements USDKScreenListener.USDKScreenStateListener {

		@Override
		public void onScreenOn(final Context context) {
			// checkReconnect runs on the background runner rather than the callback thread. Any
			// exception it throws is logged and not rethrown.
			BackgroundTaskRunner.submit(new Runnable() {

				@Override
				public void run() {
					Logger.infoWithTag(TAG, "开屏");
					try {
						TcpManager.getInstance().checkReconnect(context);
					} catch (Exception e) {
						Logger.infoWithTag(TAG, "开屏异常 e=" + e.getLocalizedMessage());
					}
				}
			});

		}

		@Override
		public void onScreenOff() {
			Logger.infoWithTag(USDKConnectionService.TAG, "关屏");
		}

		@Override
		public void onUserPresent() {
			Logger.infoWithTag(TAG, "解锁");
		}
	}

}
