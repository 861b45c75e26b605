/*
 * Foreground service that owns the communication adapter returned to binders and drives the TCP
 * login. setAc gets the connection-server address list, either from the cache or over HTTP, then
 * connects through TcpManager. Every failure path reports to UserSession.onLoginFailed. The
 * adapter and the last session string are static, so all instances share them. onCreate builds the
 * adapter and moves the service to the foreground; onDestroy tells the adapter to stop.
 */
package com.yx.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.belromex.call.utils.ResourceFinder;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.prefs.BackgroundTaskRunner;
import com.yx.common.prefs.UserSession;
import com.yx.common.net.bean.result.ResultGetCSAddrBean;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.network.http.USDKCsAddressUtil;
import com.yx.network.tcp.USDKCommunicationAdapter;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;

import org.webrtc.voiceengine.AudioDeviceUtil;

public class USDKCoreService extends Service{

	private Context mContext;
	public static String START_ACTION = "action.com.yx.callsdk.coreservice";
	/**
	 * This field is static and reassigned in each onCreate. onBind returns the current instance,
	 * which is null before the first onCreate.
	 */
	public static USDKCommunicationAdapter mAadapter;

	@Override
	public IBinder onBind(Intent intent){
		return mAadapter;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mAadapter = new USDKCommunicationAdapter(this);
		setForeground();
	}

	/**
	 * 将服务提高到前台，依托前台通知保活
	 */
	private void setForeground(){
		// A foreground notification needs an icon, and from Android 8 a channel.
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(ResourceFinder.getDrawableId(this, "uxin_call_sdk_in_call_iv_head_default"));
		// From API 26 a notification must name a channel, so one is created with IMPORTANCE_MIN.
		// Creating it again with the same id adds no second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("usdk_core", "USDK", NotificationManager.IMPORTANCE_MIN));
			builder.setChannelId("usdk_core");
		}
		Notification notification = builder.build();
    	// FLAG_NO_CLEAR stops the user's clear-all from removing the notification.
    	notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(1, notification);
	}
	
	@Override
	public void onDestroy() {
		mAadapter.disService();
		super.onDestroy();
	}

	/**
	 * Delegates to TcpManager; the lock only serialises calls to this method and setAc on the same
	 * instance.
	 */
	public synchronized void disConnect(){
		TcpManager.getInstance().resetConnection(this);
	}
	
	public boolean isConnection(){
		return TcpManager.getInstance().isConnected();
	}
	
	/**
	 * Holds the session string of the last connect attempt and is shared across instances. It is
	 * set before the attempt, so it does not mean the attempt succeeded.
	 */
	private static String linkAc;

	public synchronized void setAc(final String ac, String uid){
		Logger.infoWithTag(USDKCallClient.TAG_USDK, "设置AC ac="+ ac+"  uid="+uid);
		// A null or empty ac fails the login at once and schedules no work. The uid argument is
		// only logged.
		if(!TextUtils.isEmpty(ac)){
			BackgroundTaskRunner.execute(new Runnable() {

				@Override
				public void run() {
					// a second start with the session the live link carries keeps that link (and
					// the call on it)
					if (ac.equals(linkAc) && TcpManager.getInstance().isConnected()) {
						return;
					}
					linkAc = ac;
					// A non-empty cached address list skips the HTTP lookup. The list is replaced
					// only after a fetch whose csaddr is non-empty.
					if (TcpManager.imServerAddresses.size() > 0) {
						Logger.infoWithTag(USDKCallClient.TAG_USDK,
								"复用之前的CS地址");
						boolean tcpConnection = TcpManager.getInstance().connectTcp(mContext);
						if (!tcpConnection) {
							UserSession.getInstance().onLoginFailed("tcpConnection = " + tcpConnection);
						}
					} else {
						UsdkHttpApi.getInstance().requestAddr(mContext, new IUSDKHttpCallback() {
									@Override
									public void onSuccess(Object result) {
										// 结果为null，
										if (null == result) {
											UserSession.getInstance().onLoginFailed("result is null ");
										} else {
											// 成功获取csAdress,请求CS地址
											ResultGetCSAddrBean resultGetCSAddrBean = ResultGetCSAddrBean
													.getBeanResultGetCSAddrFromJson((String) result);
											if (resultGetCSAddrBean == null) {
												UserSession.getInstance().onLoginFailed("resultGetCSAddrBean is null ");
											} else {

											    // This runs before the isSuccess check, so the RTPP
											    // and STUN settings in the reply are applied even
											    // when the result reports failure.
											    USDKCsAddressUtil.applyRtppAndStunConfig(
                                                        mContext,
                                                        resultGetCSAddrBean);
												if (resultGetCSAddrBean.isSuccess()) {

													if (resultGetCSAddrBean.cs_result != null
															&& resultGetCSAddrBean.cs_result.data != null
															&& resultGetCSAddrBean.cs_result.data.csaddr.size() > 0) {
														// Clear followed by addAll replaces the cached
														// addresses, so stale servers are dropped.
														TcpManager.imServerAddresses
																.clear();
														TcpManager.imServerAddresses
																.addAll(resultGetCSAddrBean.cs_result.data.csaddr);
														boolean tcpConnection = TcpManager.getInstance().connectTcp(mContext);
														if (!tcpConnection) {
															UserSession.getInstance().onLoginFailed("tcpConnection = " + tcpConnection);
														}

														// 设置声音参数
														AudioDeviceUtil.getInstance()
																.setAudioDeviceParam(mContext);
														AudioDeviceUtil.getInstance().getAudioParam(mContext);

													} else {
														UserSession.getInstance().onLoginFailed("csaddr is empty");
													}
												} else {
													UserSession.getInstance().onLoginFailed("resultGetCSAddrBean.isSuccess() = false");
												}
											}
										}
									}

									@Override
									public void onFailed(Object result) {
										Logger.infoWithTag(USDKCallClient.TAG_USDK,
												"getCsAddressResult--onFailed--result="
														+ result);
										// 获取cs地址失败，请求Tcp 服务失败
										UserSession.getInstance().onLoginFailed(
												"getCsAddressResult faild");
									}
								});

					}

				}
			});

		}else{
			UserSession.getInstance().onLoginFailed("ac is null");
		}
		
	}
	
	
	public void reConnection() {
		TcpManager.getInstance().reconnectInBackground(this);
	}
	
	
	
}
