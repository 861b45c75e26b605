/*
 * Runs the screen for an outgoing call from dialing through hangup. onCreate plays a connect tone,
 * then init registers a dial-state listener on the shared dial manager, registers phone-state and
 * TCP-connected receivers, reads the dialed number, builds the view and may schedule a 30-second
 * check that hangs up if there is still no OTT connection. Dial events are moved onto the UI
 * thread and routed through onCallerListener, which updates the call message, starts or stops the
 * timer and, on hangup, releases resources and finishes after a delay. releaseResWhenHandup can
 * run twice, on hangup and in onDestroy, so it nulls most resources once they are released.
 */
package com.yx.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.yx.call.login.TcpLoginHandler;
import com.yx.common.biz.TalkUserInfoDisplay;
import com.yx.common.prefs.UserSession;
import com.yx.crm.CrmNoticeRegistry;
import com.yx.crm.USDKCrmAppCallback;
import com.yx.crm.USDKCrmAppCallbackData;
import com.yx.network.tcp.USDKTcpService;
import com.yx.notification.CallNotifier;
import com.yx.common.IntentKeys;
import com.yx.receiver.USDKDialReceiver;
import com.yx.receiver.USDKInComingCallReceiver;
import com.yx.widget.InCallUICallBack;
import com.yx.widget.OutCallView;
import com.yx.widget.dialplate.USDKDialPlateOnKeyListener;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.USDKDialManagerDefault;
import com.yx.ytx.call.dial.USDKOnDialStateListenerParam;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.ViewUtils;
import com.yx.ytx.call.utils.usdk.USDKCallCounter;
import com.yx.ytx.call.ugo.USDKUGOService;

import java.lang.ref.WeakReference;

import org.webrtc.voiceengine.AudioPlayer;
import org.webrtc.voiceengine.LinphoneManager;

public class USDKOutCallActivity extends Activity{
	private static final String TAG = USDKCallClient.TAG_USDK; 

	private Context mContext = null;
	private OutCallView view = null;
	/**
	 * Delay in milliseconds between a hangup and finish(). Both the hangup event and doHandup use
	 * it.
	 */
	private int DELAY_FINISH_TIME = 1000;
	private USDKCallCounter callCounter;
	
	/**
	 * Set to true by the talking event. onPause uses it to pick a notification and refreshCallTime
	 * uses it to gate the timer text. Read and written only through the synchronized accessors.
	 */
	private boolean isAnswer = false;
	private BroadcastReceiver phoneStateReceiver = null;
	
	private USDKDialManagerDefault dialManager;
	public TalkUserInfoDisplay showTalkUserInfo=new TalkUserInfoDisplay();
	
	/**
	 * Keeps the CRM notification to a single run, although onResume runs every time the screen
	 * comes back.
	 */
	private boolean hasNotifyCrm=false;
	
	USDKOnDialStateListenerImpl onDialStateListenerImpl=new USDKOnDialStateListenerImpl();
	
	private BusinessHandler mBusinessHandler;
	private CallNotifier notificationManagerCommonUtil;
	private String outCallPhone;
	
	/**
	 * The what code of the delayed OTT check message. The delay on the next line is 30000 ms, or
	 * 30 s.
	 */
	private int MSG_CHECKOTTSTATE = 0x10000;
	private int MSG_CHECKOTTSTATE_DELAYTIME = 30000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.infoWithTag(TAG, "生命周期onCreate activity = "+USDKOutCallActivity.this);
		AudioPlayer.getInstance(this).playerConnectMusic(this);

		mContext = USDKOutCallActivity.this;
		
		init();
		
		nickNameBiz();
	}

	private void init(){
		// initCore must run first because it creates mBusinessHandler. sendcheckOTTStateMSG does
		// nothing while that handler is null.
		initCore();
		initReceiver();
		initData();
		initUI();
		sendcheckOTTStateMSG();
		LinphoneManager.getInstance().startProximitySensorForActivity(this);
	}
	/**
	 * 广播接收者监听来电状态
	 */
	private void initReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		phoneStateReceiver = new USDKInComingCallReceiver();
		// Both receivers are unregistered together in releaseResWhenHandup, gated on
		// phoneStateReceiver being non-null.
		registerReceiver(phoneStateReceiver, intentFilter);	
		// a dial held while the link was down is placed once it is up
		registerReceiver(dialReceiver, new IntentFilter(IntentKeys.DIAL_TCP_CONNECTED_ACTION));
	}
	private BroadcastReceiver dialReceiver = new USDKDialReceiver();

	private void initData(){
		Intent intent = getIntent();
		// With no bundle, outCallPhone stays null and nickNameBiz passes that null to the
		// user-info lookup.
		Bundle bundle = intent.getBundleExtra("USDK_OUT_CALL_BUNDLE_KEY");
		if(bundle != null ){
			outCallPhone = bundle.getString("USDK_OUT_CALL_PHONE_NO_KEY");
		}
	}
	
	private void initUI(){
		view = new OutCallView(USDKOutCallActivity.this);
		setContentView(view.getContentView());
		view.setCallBack(new InCallUICallBack() {
			
			@Override
			public void speaker(boolean isOpen) {
				if(dialManager != null)
					dialManager.setSpeaker(isOpen);
			}
			
			@Override
			public void mute(boolean isOpen) {
				if(dialManager != null)
					dialManager.setMute(isOpen);
			}
			
			@Override
			public void hangup() {
				// Clears the pending-dial flag, so a dial held for the link is not placed after
				// the user hangs up.
				TcpLoginHandler.setPendingDial(false);
				// Event code 1 is the same code the OTT timeout uses to hang up.
				doHandup(1);
			}
			
			@Override
			public void answer() {
			}
		});
		
		view.setOnKeyListener(new DialPlateOnKeyListenerImpl());
		view.setNetErrorLayout(View.GONE);
		
		setCallMessage("正在接通...");
		
		// The counter is created here but only started when the talking event arrives.
		callCounter = new USDKCallCounter();
		callCounter.setCallback(new USDKCallCounter.USDKOnCallCounter() {
			
			@Override
			public void onCallCounter(String timeText) {
				refreshCallTime(timeText);
			}
		});
	}
	
	private void initCore(){
		mBusinessHandler = new BusinessHandler(mContext.getMainLooper(),this);
		dialManager = USDKDialManagerDefault.getInstance();
		dialManager.registerOnCallStateListener(onDialStateListenerImpl);
		// Every call starts with speaker and mute off, and release sets both back to off.
		dialManager.setSpeaker(false);
		dialManager.setMute(false);
		notificationManagerCommonUtil = CallNotifier.getInstance();
	}

	/**
	 * Callbacks may arrive off the UI thread, so each one posts to runOnUiThread. All five feed
	 * one handler that switches on param's event type, so the callback that fired does not matter.
	 */
	public class USDKOnDialStateListenerImpl implements USDKOnDialStateListener {
		@Override
		public void onTalkingListener(final USDKOnDialStateListenerParam param) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					onCallerListener(param);
				}
			});
			
		}
		
		@Override
		public void onHangUpListener(final USDKOnDialStateListenerParam param) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					onCallerListener(param);
				}
			});
		}
		
		@Override
		public void onConnectingListener(final USDKOnDialStateListenerParam param) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					onCallerListener(param);
				}
			});
			
		}
		
		@Override
		public void onRingListener(final USDKOnDialStateListenerParam param) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					onCallerListener(param);
				}
			});
		}

		@Override
		public void onStateListener(final USDKOnDialStateListenerParam param) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					onCallerListener(param);
				}
			});
		}
	}
	
	private void onCallerListener(USDKOnDialStateListenerParam param){
		if(param == null){
			// A null param is only logged; the screen state is left unchanged.
			Logger.infoWithTag(TAG, "param="+param);
			return ;
		}
		int eventType = param.getEventType();
		int eventReason = param.getEventReason();
		String text = param.getMessage();
		switch (eventType) {
		case USDKUGOService.ON_CONNECTING_LISTENER:
			// A connecting event cancels the pending OTT check so it cannot hang up a call that is
			// going through.
			removecheckOTTStateMSG();
			setCallMessage(text);
			break;
		
		case USDKUGOService.ON_RING_LISTENER:
			setCallMessage(text);
			break;
			
		// call answered: start the call timer
		case USDKUGOService.ON_TALKING_LISTENER:
			// The null check matters because release may already have nulled callCounter.
			if(callCounter != null)
				callCounter.start();
			setAnswer(true);
			break;		
		
		// call ended: release resources and close the screen
		case USDKUGOService.ON_HANGUP_LISTENER:
			if(callCounter != null)
				callCounter.stop();
			if(dialManager != null)
				dialManager.unregisterOnCallStateListener();
			setCallMessage(text);
			// finish is queued on mBusinessHandler before releaseResWhenHandup nulls that field.
			// The Runnable is already in the looper's queue, so finish still runs about 1000 ms
			// later.
			finishActivityDelay(DELAY_FINISH_TIME);
			releaseResWhenHandup();
			break;
		// the reason decides whether the network error bar is shown or hidden
		case USDKUGOService.ON_OTHER_LISTENER:
			if(eventReason == USDKUGOService.EVENT_ANSWERED_NET_ERROR_VISIBLE)
				view.setNetErrorLayout(View.VISIBLE);
			else if(eventReason == USDKUGOService.EVENT_ANSWERED_NET_ERROR_INVISIBLE)
				view.setNetErrorLayout(View.GONE);
			else
				setCallMessage(text);
			break;
		default:
			Logger.error(TAG, "未处理消息 eventType="+eventType+" text="+text);
			break;
		}
	}
	
	class DialPlateOnKeyListenerImpl implements USDKDialPlateOnKeyListener{
		@Override
		public void onKeyListener(char key,View view) {
			// send stays 0 when dialManager is null or sendDTMF throws. The key is only logged,
			// never retried.
			int send = 0;
			try {
				if(dialManager != null)
					send = dialManager.sendDTMF(key);
				Logger.infoWithTag(TAG, "DIALPLATE key ="+key+" kenNum="+(int)key+" send="+send);
			} catch (Exception e) {
				Logger.error(TAG, "DIALPLATE 拨号异常 e="+e.getLocalizedMessage());
			}
			
		}
	}
	
	class USDKCrmAppCallbackImpl implements USDKCrmAppCallback{
		@Override
		public void onCrmAppCallback(final USDKCrmAppCallbackData data) {
			Logger.infoWithTag(TAG, "CRM 主叫更新UI ");
			if(data != null){
				try {
					final String showData = data.getCrmData();
					// The CRM view update runs 1 s after the callback. Together with the 1 s delay
					// in notifyCRMByCaller, CRM data appears at least 2 s after the first resume.
					// Exceptions while getting data or posting are logged, not rethrown.
					mBusinessHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Logger.infoWithTag(TAG, "CRM 显示CRM");
							view.showCrm(showData);
						}
					}, 1000);
				} catch (Exception e) {
					Logger.error(TAG, "CRM showCRM e="+e.getLocalizedMessage());
				}
				
			}
		}
	}
	
	private void nickNameBiz() {
		final Intent intent = getIntent();
		final Bundle bundle = intent.getBundleExtra("USDK_OUT_CALL_BUNDLE_KEY");
		String displayName = null;
		if (bundle != null) {
			displayName = bundle.getString("USDK_ACT_OUT_CALL_KEY_CALLEDNICKNAME");
		}
		// With no nickname, the lookup by phone number fills both the head and name views.
		// Otherwise only the name text is set.
		if (TextUtils.isEmpty(displayName)) {
			showTalkUserInfo.showTalkUserInfo(this, 0, "", outCallPhone, view.getHeadView(), view.getNameView());
		} else {
			view.getNameView().setText(displayName);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.infoWithTag(TAG, "onNewIntent");
		super.onNewIntent(intent);
		// The handler is rebuilt if release nulled it and the activity is then reused through a
		// new intent.
		if(mBusinessHandler == null)
			mBusinessHandler = new BusinessHandler(getMainLooper(),this);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		Logger.infoWithTag(TAG, "生命周期onStart activity = "+USDKOutCallActivity.this);
		ViewUtils.setFullScreen(this, false);
	}
	
	@Override
	protected void onStop() {
		Logger.infoWithTag(TAG, "生命周期onStop activity = "+USDKOutCallActivity.this);
		super.onStop();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.infoWithTag(TAG, "生命周期onResume activity = "+USDKOutCallActivity.this);
		
		if(!hasNotifyCrm){
			hasNotifyCrm=true;
			notifyCRMByCaller(USDKOutCallActivity.this);
		}
		
		// Returning to the screen cancels whichever notification onPause showed.
		if(notificationManagerCommonUtil!=null){
			notificationManagerCommonUtil.cancelCalling();
			notificationManagerCommonUtil.cancelInCall();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Logger.infoWithTag(TAG, "生命周期onPause activity = "+USDKOutCallActivity.this);
		// Before answer, the in-call notification is shown. After answer, the calling notification
		// is shown with the current call time.
		if(!isAnswer()){
			if(notificationManagerCommonUtil!=null){
				notificationManagerCommonUtil.showInCall(mContext, view.getUserName(), null, getClass()
						.getName());
			}
		}else{
			if(notificationManagerCommonUtil!=null){
				notificationManagerCommonUtil.showCalling(mContext, view.getUserName(), null,
						view.getInCallTime(), getClass().getName());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		Logger.infoWithTag(TAG, "生命周期onDestroy activity = "+USDKOutCallActivity.this);
		// After a hangup has already released everything, this second call skips the nulled parts.
		// It still clears the pending dial, resets isAnswer and stops the proximity sensor.
		releaseResWhenHandup();
		super.onDestroy();
	}
	
	private void releaseResWhenHandup(){
		TcpLoginHandler.setPendingDial(false);
		removecheckOTTStateMSG();
		if(callCounter!=null){
			callCounter.stop();
			callCounter=null;			
		}
		
		if (dialManager != null) {
			dialManager.unregisterOnCallStateListener();
			dialManager.stopConnectRing(this);
			dialManager.setSpeaker(false);
			dialManager.setMute(false);
			dialManager = null;
		}
		if(notificationManagerCommonUtil!=null){
			notificationManagerCommonUtil.cancelCalling();
			notificationManagerCommonUtil.cancelInCall();
		}
		notificationManagerCommonUtil=null;
		if(phoneStateReceiver!=null){
			unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver=null;
			// dialReceiver is unregistered only inside this branch, so a repeat call never
			// unregisters it twice.
			unregisterReceiver(dialReceiver);
		}
		setAnswer(false);
		mBusinessHandler=null;
		mContext=null;
		LinphoneManager.getInstance().stopProximitySensorForActivity(this);
	}
	
	private void refreshCallTime(String timeText) {
		// Timer ticks are ignored until the call is answered.
		if (isAnswer() && view != null){
			view.setInCallTime(timeText);
		}
	}
	
	/**
	 * 设置呼叫过程提示信息
	 * @param info
	 */
	public void setCallMessage(String info){
		if(view != null)
			view.setCallMessage(info);
	}

	/**
	 * 延迟关闭Activity
	 * @param time
	 */
	public void finishActivityDelay(int time){
		try {
			final long t1 = System.currentTimeMillis();
			// t1 is captured so the log shows the real delay before finish, which can exceed time
			// if the main looper is busy.
			mBusinessHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					long t2 = System.currentTimeMillis();
					Logger.infoWithTag(TAG, "USDKOutCallActivity finishDelayed, t = "+(t2-t1));
					finish();
				}
			}, time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Activity 消息处理
	 */
	private static class BusinessHandler extends Handler{
		private final WeakReference<USDKOutCallActivity> mActivity;
		
		public BusinessHandler(Looper looper,USDKOutCallActivity mActivity){
			super(looper);
			this.mActivity = new WeakReference<USDKOutCallActivity>(mActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets a destroyed activity be collected while messages are still
			// queued. Messages that arrive after collection are dropped.
			if(mActivity!=null){
				USDKOutCallActivity activity = mActivity.get();
				if(activity!=null){
					activity.handlMessage(msg);
				}
			}
		}
	}
	
	public void handlMessage(Message msg) {
		// hang up if there is still no OTT connection
		if(msg.what == MSG_CHECKOTTSTATE){
			// Thirty seconds after sending, a state of 0 counts as no OTT connection and hangs up
			// with event 1.
			int state = USDKDialManagerDefault.getInstance().getUGoGetState();
			if(state == 0){
				Logger.error(TAG, "无连接ott MSG_CHECKOTTSTATE ");
				doHandup(1);
			}
		}
	}
	
	private void doHandup(int event){
		if(dialManager != null)
			dialManager.onDialEvent(event);
		finishActivityDelay(DELAY_FINISH_TIME);
	}
	
	/**
	 * 收到键盘事件
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Always returns false, so key-up events are never consumed here.
		return false;
	}

	/**
	 * 收到键盘事件
	 * @return 返回true表示当前activity将会拦截按键监听事件,否则不会拦截
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys are always consumed, even with a null dialManager, so they adjust call
			// volume through the manager rather than the system.
			if(dialManager != null){
				Logger.infoWithTag(TAG, "KEYCODE_VOLUME_UP isAnswer="+isAnswer);
				dialManager.raiseUpVolumeScaled();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(dialManager != null){
				Logger.infoWithTag(TAG, "KEYCODE_VOLUME_DOWN isAnswer="+isAnswer);
				dialManager.turnDownVolumeScaled();
			}
			return true;
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MENU:
		// Headset hook, menu and back are swallowed with no action, so back cannot leave the call
		// screen.
		case KeyEvent.KEYCODE_BACK:
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Synchronized because the flag is set from dial events and read from lifecycle methods.
	 */
	private synchronized boolean isAnswer(){
		return isAnswer;
	}
	
	private synchronized void setAnswer(boolean isAnswer){
		this.isAnswer = isAnswer;
	}
	
	public void notifyCRMByCaller(Context context) {
		// Without CRM permission nothing is posted and the CRM view is never shown.
		boolean hasPermission = UserSession.hasCrmPermission(context);
		Logger.infoWithTag(TAG, "CRM CRM 权限="+hasPermission);
		if (hasPermission) {
			mBusinessHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A new callback object is registered each time this runs, which happens only
					// once per activity because of hasNotifyCrm.
					CrmNoticeRegistry.getInstance().notifyCaller(new USDKCrmAppCallbackImpl());
				}
			}, 1000);
		}
	}
	
	private void sendcheckOTTStateMSG(){
		if(mBusinessHandler!=null){
			// This local variable takes the singleton directly, so the check runs even when the
			// field is null.
			USDKDialManagerDefault dialManager=USDKDialManagerDefault.getInstance();
			int state = dialManager.getUGoGetState();
			boolean isTCPConnecting = ((USDKTcpService) USDKCallClient.getUSDKService(1)).isConnecting();
			// For example, with state 0 and TCP not connecting, the check fires in 30 s unless a
			// connecting event removes it first. If TCP is already connecting, no check is
			// scheduled at all.
			if(state == 0 && !isTCPConnecting){
				Logger.infoWithTag(TAG, "发送消息检测");
				mBusinessHandler.sendEmptyMessageDelayed(MSG_CHECKOTTSTATE, MSG_CHECKOTTSTATE_DELAYTIME);
			}
		}
	}
	
	private void removecheckOTTStateMSG(){
		if(mBusinessHandler!=null){
			Logger.infoWithTag(TAG, "移除消息检测");
			// Removes every pending check message, not only the most recent one.
			mBusinessHandler.removeMessages(MSG_CHECKOTTSTATE);
		}

	}

}
