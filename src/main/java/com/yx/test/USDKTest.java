package com.yx.test;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.yx.common.prefs.UserSession;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.network.tcp.USDKTcpService;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;
import com.belromex.call.utils.NetworkUtils;
import com.belromex.call.utils.PermissionRequester;
import com.yx.ytx.call.prefs.CallPrefs;

import java.util.Date;

/**
 * Static entry points over the SDK's session, HTTP and TCP layers, plus a self-rescheduling alarm
 * for measuring heartbeat timing.
 */
public class USDKTest {
	
	
	/**
	 * @ClassName:      LOG 
	 * @Description: 打印用户自己的日志
	 * @param:           tag 日志tag
	 * @param:           content 日志内容
	 * @return:         void
	 */
	public static void LogInfo(String tag, String content){
		Logger.infoWithTag(tag, content);
	}
	/**
	 * 
	 * @ClassName:      requestPermission 
	 * @Description: 申请权限
	 * @param:           activity
	 * @param:           permission 权限
	 * @param:           requestCode 申请码
	 * @return:         void
	 */
	public static void requestPermission(Activity activity, String permission, int requestCode){
		PermissionRequester.requestPermission(activity,permission,requestCode);
	}
	
	/**
	 * 
	 * @ClassName:      updateToken 
	 * @Description: 更新Token 
	 * @param:           context   
	 * @return:         void
	 */
	public static void updateToken(Context context){
		TcpManager.getInstance().handleAuthError(context, 12);
	}
	
	/**
	 * 
	 * @ClassName:      getToken 
	 * @Description: 获取Token
	 * @param:           context
	 * @param:           ac
	 * @param:           uid
	 * @param:           iUSDKHttpCallback
	 * @return:         void
	 */
	public static void getToken(Context context, String ac, String uid, IUSDKHttpCallback iUSDKHttpCallback){
		UsdkHttpApi.getInstance().register(context, ac, uid, iUSDKHttpCallback);
	}
	
	/**
	 * 
	 * @ClassName:      getCRM 
	 * @Description: 获取CRM 
	 * @param:           context
	 * @param:           ssid
	 * @param:           iusdkHttpCallback
	 * @return:         void
	 */
	public static void getCRM(Context context, String ssid, IUSDKHttpCallback iusdkHttpCallback){
		UsdkHttpApi.queryUserById(context,ssid,iusdkHttpCallback);
	}
	
	/**
	 * 
	 * @ClassName:      isConnection 
	 * @Description: 查看TCP连接状态 
	 * @return:         boolean
	 * @example: 如果断开连接了，怎判重连呢？
	 * 			if(isConnection()){
	 * 				//发送请求
	 * 				...
	 * 			}else if(!flag){
	 * 				//如果连接断开，的设置一个一次性判断，用于停止发送请求广播
	 * 				flag = true;
	 * 			}
	 * 			
	 */
	public static boolean isConnection(){
		// Reports isConnecting from the TCP service rather than TcpManager.isConnected.
		return ((USDKTcpService)USDKCallClient.getUSDKService(1)).isConnecting();
	}
	
	/**
	 * 
	 * @ClassName:      disTCPconnect 
	 * @Description: 手动断开通信连接  
	 * @return:         void
	 */
	public static void disTCPconnect(){
		((USDKTcpService)USDKCallClient.getUSDKService(1)).closeTcpConnect();
	}
	
	/**
	 * 
	 * @ClassName:      reconnectTcp 
	 * @Description: 手动连接通信 
	 * @return:         void
	 */
	public static void reconnectTcp(){
		((USDKTcpService)USDKCallClient.getUSDKService(1)).reconnectTcp();
	}
	
	/**
	 * 
	 * @ClassName:      getCallerPhone 
	 * @Description: 获取当前SDK绑定的手机号 
	 * @param:           context
	 * @return:         String
	 */
	public static String getCallerPhone(Context context){
		return UserSession.getInstance().getCallerPhone(context);
	}
	
	/**
	 * 
	 * @ClassName:      getSPToken 
	 * @Description: 获取SharedPreferences中的Token,未做时间限制
	 * @param:           context
	 * @return:         String
	 */
	public static String getSPToken(Context context){
		//直接获取SharedPreferences中的数据，不进行判断
		CallPrefs.getInstance();
		// Returns the empty string when nothing is stored under the key.
		return  (String)CallPrefs.getValue(context, "accountid", "accountid", "");
	}
	
	/**
	 * 
	 * @ClassName:      getNetType 
	 * @Description: 获取网络类型
	 * @param:           context
	 * @return:         int
	 */
	public static int getNetType(Context context){
		return 	NetworkUtils.getNetworkType2(context);
	}
	
	/**
	 * 
	 * @ClassName:      getCSConnectAddr 
	 * @Description: 获取当前连接的通信IP+端口, 没有状态限制。
	 * @return:         String
	 */
	public static String getCSConnectAddr(){
		return TcpManager.getInstance().getSocketDescription();
	}
	
	
	//广播 心跳间隔测试用
	public final static int TESTHEARTBEAT_ID = 51001;
	
	/**
	 * Schedules one wake-up broadcast to USDKTestReceiver one ping interval from now; for example,
	 * an interval of 240000 ms fires four minutes later. Reusing request code TESTHEARTBEAT_ID
	 * with FLAG_UPDATE_CURRENT yields the same PendingIntent, so a new call replaces the pending
	 * alarm instead of adding a second one.
	 */
	public static void startTestBrocast(Context context){
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, TESTHEARTBEAT_ID, 
				new Intent(context, USDKTestReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		long interval = TcpManager.getInstance().getPingInterval();
		Date date = new Date();
		long time = date.getTime() + interval;
		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}
	/**
	 * Builds a PendingIntent matching startTestBrocast's (same request code and target) so cancel
	 * finds it and stops the chain.
	 */
	public static void closeTestBrocast(Context context){
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, TESTHEARTBEAT_ID, 
				new Intent(context, USDKTestReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
	}

}
