/*
 * Drives a phone-number login screen: the user asks for a verification code, a one-second timer
 * counts down while the resend link is locked, and the number plus a four-digit code are sent to
 * LoginManager. Callbacks from LoginManager and from the timer never touch views directly. Instead
 * they post messages to one Handler: code 16 for the login result, 32 for the code-request result
 * and 48 for a countdown tick. On a successful login the phone number and ssid are stored in
 * UserSession, the mode is reset and CallLauncher opens the next screen before this one closes.
 * onDestroy reports the counted events and cancels the timer.
 */
package com.yx.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.yx.common.prefs.CallLauncher;
import com.yx.common.prefs.UserSession;
import com.yx.login.LoginManager;
import com.yx.login.USDKLoginCallBack;
import com.yx.login.USDKRequestIdentifyCallBack;
import com.yx.widget.USDKLoginView;
import com.yx.ytx.call.event.EventReporter;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class USDKLoginActivity extends Activity {
    public static final String USER_ACCOUNT_NAME = "login_user_accunt";
    public static final String USER_ACCOUNT_PASS = "login_user_pass";
    /**
     * Total lock time for the resend link in milliseconds; with one tick per 1000 ms it gives the
     * remaining seconds shown to the user.
     */
    private static final int COUNT_ALL_TIME = 1000 * 60;
    /**
     * Ticks handled since the countdown started, from 0 to 60; it returns to 0 when the countdown
     * ends or a login fails.
     */
    private int timeCount;
    /**
     * Posts the countdown ticks; set back to null whenever a countdown is stopped.
     */
    private Timer timer;
    private String calledPhone;
    /**
     * Values taken from the launching intent; they are passed unchanged to both LoginManager
     * requests.
     */
    private String thirdExtraAppId;
    private String thirdExtraName;
    private String thirdExtraKey;
    /**
     * The resend link; its clickable state is what blocks new code requests during a countdown.
     */
    private View loginRetryText;
    private USDKLoginView loginView;

    /**
     * Created with the activity on the main thread, so every message from network or timer threads
     * is handled where views may be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int whatCode = msg.what;
            String targetString = (String) msg.obj;
            Logger.verbose(USDKCallClient.TAG_USDK, "whatCode=" + whatCode + "  targetString=" + targetString);
            // A payload of exactly "1" is treated as a network error for any message code, and no
            // JSON is parsed.
            if(!TextUtils.isEmpty(targetString) && "1".equals(targetString)){
                Toast.makeText(USDKLoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            }else{
                try{
                    switch (whatCode){
                        case 16:
                            // The reply is JSON whose integer field result is 0 on success;
                            // otherwise the field msg holds text for the user.
                            JSONObject object = new JSONObject(targetString);
                            boolean result = (0 == object.getInt("result"));
                            if(result){
                                String ssid = object.getString("ssid");
                                /*save the phone no. */
                                String loginPhoneNo = loginView.getLoginPhoneNo();
                                UserSession.getInstance().setCallerPhone(USDKLoginActivity.this, loginPhoneNo);
                                /*save the ssid.*/
                                UserSession.getInstance().setSsid(USDKLoginActivity.this, ssid);

                                /*save the appId & appKey when get the ssid SUCCESSED.*/
                                Context context = USDKLoginActivity.this;
                                String appId = UserSession.getInstance().getAppId(context);
                                String appKey = UserSession.getInstance().getAppKey(context);
                                UserSession.getInstance().setAppId(context, appId);
                                UserSession.getInstance().setAppKey(context, appKey);

                                /*switch mode after getting the ssid.*/
                                UserSession.getInstance().setMode(UserSession.MODE_DEFAULT);

                                // The next screen is started before this one finishes, so the user
                                // does not fall back to whatever was below the login screen.
                                CallLauncher.launch(context);
                                USDKLoginActivity.this.finish();
                            }else{
                                /*get ssid failed.*/
                                String msg1 = object.getString("msg");
                                Toast.makeText(USDKLoginActivity.this, ""+msg1, Toast.LENGTH_SHORT).show();
                                // A failed login ends any running countdown early and unlocks the
                                // resend link, the same as the 60-tick timeout.
                                loginView.changeHintTextShow();
                                loginRetryText.setClickable(true);
                                timeCount = 0;
                                if (null != timer) {
                                    timer.cancel();
                                }
                                timer = null;
                            }
                            break;

                        case 32:
                            JSONObject obj = new JSONObject(targetString);
                            boolean issuc = (0 == obj.getInt("result"));
                            // Only failures are reported; on success the countdown started by the
                            // click is already running.
                            if(!issuc){
                                String msg2 = obj.getString("msg");
                                Toast.makeText(USDKLoginActivity.this, ""+msg2, Toast.LENGTH_SHORT).show();
                            }

                            break;
                        case 48:
                            // The countdown stops once 60 ticks at one per second have been
                            // handled.
                            if (timeCount == 60) {
                                loginView.changeHintTextShow();
                                loginRetryText.setClickable(true);
                                timeCount = 0;
                                if (null != timer) {
                                    timer.cancel();
                                }
                                timer = null;
                            } else {
                                // The first tick has timeCount 0 and shows (60000 - 0) / 1000 =
                                // 60; timeCount 59 shows 1, and the next tick finds 60 and resets.
                                int currCount = (COUNT_ALL_TIME - timeCount * 1000) / 1000;
                                loginView.setCountTextShow(currCount + "");
                                loginRetryText.setClickable(false);
                                timeCount++;
                            }
                            break;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginView = new USDKLoginView(this);
        setContentView(loginView.getContentView());
        /* 统计点击量*/
        EventReporter.getInstance().incrementEvent(USDKLoginActivity.this, "sdk_login_show");

        // extras passed in by the third-party login
        thirdExtraKey = getIntent().getStringExtra("USDK_ACT_LOGIN_THIRD_KEY_KEY");
        thirdExtraName = getIntent().getStringExtra("USDK_ACT_LOGIN_THIRD_NAME_KEY");
        thirdExtraAppId = getIntent().getStringExtra("USDK_ACT_LOGIN_THIRD_NAME_APPID");
        
        View btnLogin = loginView.getBtnLogin();
        loginRetryText = loginView.getNotReceivedText();
        // Pre-fills the phone field with the name extra from the launching intent.
        loginView.setLoginPhoneNo(thirdExtraName); 

        // 获取接收到的拨打的电话号码
        calledPhone = getIntent().getStringExtra("USDK_ACT_LOGIN_CALLED_PHONE_KEY");
        loginView.getBackBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        // 点击登陆，开始走登陆流程
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 登录，获取ssid等信息
            	
            	/* 统计点击量*/
                EventReporter.getInstance().incrementEvent(USDKLoginActivity.this, "sdk_login");
            	
                String loginPhoneNo = loginView.getLoginPhoneNo();
                String loginCheckPass = loginView.getLoginCheckPass();
                // A request is sent only when the phone number is non-empty and the code is
                // exactly four characters; otherwise only a toast is shown.
                if(!TextUtils.isEmpty(loginPhoneNo) && !TextUtils.isEmpty(loginCheckPass)&& loginCheckPass.length() == 4){
                    String phone = loginView.getLoginPhoneNo();
                    String pass = loginView.getLoginCheckPass();
                    String callerPhone = loginView.getLoginPhoneNo();
                    // The same input number is used as both caller and login phone; the result
                    // string goes to the handler as message 16 instead of being handled on the
                    // callback's thread.
                    LoginManager.getInstance().userLogin(USDKLoginActivity.this, thirdExtraKey, callerPhone, thirdExtraAppId, phone, pass, new USDKLoginCallBack() {
                        @Override
                        public void loginResult(String result) {
                            Message msg = Message.obtain(handler);
                            msg.what = 16;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    });
                }else{
                	Toast.makeText(USDKLoginActivity.this, "信息填写有误", Toast.LENGTH_SHORT).show();
                }
            }
        });
        loginRetryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
         	   /* 点击量*/
                EventReporter.getInstance().incrementEvent(USDKLoginActivity.this, "sdk_get_auth_code");
                
                String callerNumber = loginView.getLoginPhoneNo();
                // Only an eleven-character number starts a countdown and sends a code request.
                if(TextUtils.isEmpty(callerNumber) || callerNumber.length() != 11){
                    Toast.makeText(USDKLoginActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
                } else {
                    // An existing Timer is reused; a new one is made only after the previous
                    // countdown was cancelled and set to null.
                    if (null == timer) {
                        timer = new Timer();
                    }
                    // The task has no initial delay and a 1000 ms period, so the first tick shows
                    // 60 and locks the link at once.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain(handler);
                            msg.what = 48;
                            msg.obj = "count";
                            handler.sendMessage(msg);
                        }
                    }, 0, 1000);

                    String phoneNo = loginView.getLoginPhoneNo();
                    String callerPhone = loginView.getLoginPhoneNo();
                    // The result is posted as message 32, where it is checked for failure.
                    LoginManager.getInstance().reqeustIdentifyCode(USDKLoginActivity.this, thirdExtraKey, callerPhone, thirdExtraAppId, phoneNo, new USDKRequestIdentifyCallBack() {
                        @Override
                        public void identifyResult(String result) {
                            Message msg = Message.obtain(handler);
                            msg.what = 32;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
    	
    	 // 统计点击量- 上报
    	EventReporter.getInstance().reportEvents(this);
    	
        // Cancelling stops ticks from being posted to the handler after the screen is gone.
        if(null != timer){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
