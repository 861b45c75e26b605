/*
 * Runs the floating-window side of an IP call and times it. Each onStartCommand takes an
 * IPCallBean from the intent, or builds one from separate extras, and hands it to
 * IpCallUtilsB.getInstance().Calling with this service. An RxBus subscription, made once, reacts
 * to IPCallEvent: one type shows the floating view and another ends the call through stopTimer.
 * startTimer records startTime and ticks once a second, writing the shared `time` string into the
 * float's TextView and posting it as IPCallTime. stopTimer cancels the ticks, stamps the bean's
 * lastTime, startTime, endTime and callTime, and hands the bean to the bound listener's
 * OnEndClick; the static isCall is true from onCreate until onDestroy.
 */
package com.brasalio.isalessystem.module.ipcall.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.utils.TimeUtils;
import com.brasalio.isalessystem.module.ipcall.CustomIPCallActivity;
import com.brasalio.isalessystem.module.ipcall.DXIPCallActivity;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallBean;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallEvent;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallTime;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallToActivityStatus;
import com.brasalio.isalessystem.module.ipcall.bean.RxBus;
import com.brasalio.isalessystem.module.ipcall.utils.IpCallUtilsB;
import com.brasalio.isalessystem.module.ipcall.utils.VibratorVoiceTools;
import com.brasalio.isalessystem.module.ipcall.utils.listener.IIPCallControl;
import com.brasalio.isalessystem.module.ipcall.view.FloatingViewListener;
import com.brasalio.isalessystem.module.ipcall.view.FloatingViewManager;
import com.brasalio.isalessystem.user.HostUserUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FloatingViewService extends Service implements FloatingViewListener {

    private static final String TAG = "FloatingViewService";

    private FloatingViewManager mFloatingViewManager;

    /**
     * Set true in onCreate and false in onDestroy, so other code can check whether a call service
     * instance is alive without binding to it.
     */
    public static boolean isCall = false;
    /**
     * Bus subscription for IPCallEvent. It is created on the first onStartCommand only and
     * released in onDestroy.
     */
    private Subscription mSubscription;

    /**
     * 通过对外接口是否已接听
     * */
    private boolean isAnswer = false;

    /**通讯页面是否显示*/
    private boolean isShowActivity = true;

    /**悬浮窗是否显示*/
    private boolean isShowFloatWindow = false;

    /**主号码*/
    private String mainPhone;
    /**被叫号码*/
    private String cusPhone;
    /**呼叫渠道*/
    private String channel;
    /**分公司代码*/
    private String orgCode;
    /**主坐席（销售人员）工号*/
    private String staffNumber;
    /**客户唯一编号*/
    private String customerId;
    /**营销机构代码*/
    private String salecom;
    /**工单*/
    private String staffNumberOnly;
    /**性别*/
    private String gender;
    /**客户姓名*/
    private String cusName;
    /**活动场景标签如：短信外呼...*/
    private String markText;
    /**姓名*/
    private String staffName;
    /**客户通话状态*/
    private String callState;
    /**进展*/
    private String progress;
    /**备注*/
    private String remark;
    /**RSA公钥*/
    private String rsaPubKey;

    /**开始时间*/
    private String startTime;

    /**结束时间*/
    private String endTime;

    /**拨叫时间*/
    private String callTime;

    /**接口回调*/
    private IIPCallControl.OnServiceToUtilsListener onServiceToUtilsListener;

    /**
     * Bean of the current call. It is replaced on every onStartCommand, opened in the activity
     * when the float is clicked, and given its timing fields by stopTimer.
     */
    private IPCallBean ipCallBean;

    private TextView callTimeView;
    /**
     * Starts as the placeholder text and is overwritten on each timer tick with the formatted
     * elapsed time. stopTimer reads the placeholder as "no time counted" and reports "00:00"
     * instead.
     */
    private String time = "呼叫中";
    private String lastTime;

    /**
     * The listener is read only in stopTimer. If it is never set, stopTimer still stamps the bean
     * but nothing receives it.
     */
    public void setOnServiceToUtilsListener(IIPCallControl.OnServiceToUtilsListener onServiceToUtilsListener) {
        this.onServiceToUtilsListener = onServiceToUtilsListener;
    }

    public FloatingViewService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned on each bind. Its getService gives the caller this instance, so
        // it can set the listener or call startTimer and stopTimer directly.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public FloatingViewService getService(){
            return FloatingViewService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        HostUserUtil.initUserInfo();

        //获取UI线程
        mUiThread = Thread.currentThread();

        isShowActivity = true;
        isShowFloatWindow = false;
        isCall = true;

        // callTime marks when the service was created, at dialling. startTime is set separately in
        // startTimer, when counting begins.
        saveCallDate();
    }

    @Override
    public int onStartCommand(Intent intent, final int flags, int startId) {
        // Subscribing only while the field is null keeps repeated or redelivered start commands
        // from adding a second event handler to the bus.
        if (mSubscription == null) {
            final Action1<IPCallEvent> onEvent = new Action1<IPCallEvent>() {
                @Override
                public void call(IPCallEvent ipCallEvent) {
                    if (ipCallEvent != null) {
                        if (ipCallEvent.getType() == IPCallEvent.TYPE_SHOW_FLOATVIEW) {
                            isShowFloatWindow = true;
                            if (isShowFloatWindow) {
                                // showFloatingView first removes any existing float, so repeated
                                // show events still leave a single window.
                                showFloatingView(0);
                            }
                        } else if (ipCallEvent.getType() == IPCallEvent.TYPE_END_CALL) {
                            MyLog.wtf(TAG, "jdoe  ipCallEvent.getType() == IPCallEvent.TYPE_END_CALL finsh");
                            // Ending through stopTimer with CALL_FINISH means the listener
                            // receives the bean with its final times before anything else happens.
                            stopTimer(IpCallUtilsB.CALL_FINISH);
                        }
                    }
                }
            };
            mSubscription = RxBus.getInstance().toObserverable(IPCallEvent.class).subscribe(onEvent, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "IPCallEvent subscription error", throwable);
                    // After an error the handler logs it and subscribes again with the same event
                    // action and itself, so later bus events still reach this service.
                    mSubscription = RxBus.getInstance().toObserverable(IPCallEvent.class).subscribe(onEvent, this);
                }
            });
        }

        // The whole bean may arrive as a Serializable extra under "IPCallBean". Only when it is
        // absent are the individual upper-case extras read.
        IPCallBean mIpCallBean = (IPCallBean)intent.getSerializableExtra("IPCallBean");

        if (mIpCallBean == null){
            mainPhone = intent.getStringExtra("MAINPHONE");
            cusPhone = intent.getStringExtra("CUSPHONE");
            channel = intent.getStringExtra("CHANNEL");
            orgCode = intent.getStringExtra("ORGCODE");
            staffNumber = intent.getStringExtra("STAFFNUMBER");
            customerId = intent.getStringExtra("CUSTOMERID");
            salecom = intent.getStringExtra("SALECOM");
            staffNumberOnly = intent.getStringExtra("STAFFNUMBERONLY");
            gender = intent.getStringExtra("GENDER");
            cusName = intent.getStringExtra("CUSNAME");
            staffName = intent.getStringExtra("STAFFNAME");
            markText = intent.getStringExtra("MARKTEXT");
            callState = intent.getStringExtra("CALLSTATE");
            progress = intent.getStringExtra("PROGRESS");
            rsaPubKey = intent.getStringExtra("RSAPUBKEY");
            remark = intent.getStringExtra("REMARK");


            int sexResId;

            // Gender "1" selects the boy icon and "0" the girl icon. Any other value, including
            // null, selects the nosex icon.
            if ("1".equals(gender)){
                sexResId = R.mipmap.boy;
            }else if ("0".equals(gender)){
                sexResId = R.mipmap.girl;
            }else
                sexResId = R.mipmap.nosex;


            mIpCallBean = new IPCallBean(mainPhone,cusPhone,channel,orgCode,staffNumber,staffNumberOnly,customerId,salecom,
                    staffName,cusName,"0","0",sexResId,"0",false);


            // These fields are not constructor arguments, so they are copied onto the new bean
            // through setters.
            mIpCallBean.setRsaPubKey(rsaPubKey);
            mIpCallBean.setGender(gender);
            mIpCallBean.setMarkText(markText);
            mIpCallBean.setCallState(callState);
            mIpCallBean.setProgress(progress);
            mIpCallBean.setRemark(remark);

        }
        ipCallBean = mIpCallBean;
        IpCallUtilsB.getInstance().Calling(this,ipCallBean);
        // START_REDELIVER_INTENT makes the system restart the service with this same intent if it
        // is killed, so the bean is rebuilt from it.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // The float is removed and both subscriptions are dropped before the end-of-call status is
        // posted. Then the call utilities are cancelled, isCall is cleared and vibration stops.
        destroyFloatingView();
        if (!mSubscription.isUnsubscribed()){
            mSubscription.unsubscribe();
        }

        if (subscribe!=null&&!subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }

        RxBus.getInstance().post(new IPCallToActivityStatus(IPCallToActivityStatus.TYPE_END_CALL));

        IpCallUtilsB.getInstance().cancel();

        isCall = false; //标记为 已经挂断
        VibratorVoiceTools.getInstance().cancle(); //震动结束

        super.onDestroy();
    }

    @Override
    public void onFinishFloatingView() {
        // Called back by FloatingViewManager. Stopping the service runs onDestroy, which does the
        // whole cleanup.
        stopSelf();
    }

    //隐去浮窗
    private void destroyFloatingView() {
        // Nulling the manager makes a repeated destroy a no-op and lets showFloatingView build a
        // fresh one.
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllFloatingView();
            mFloatingViewManager = null;
        }

        Log.d(TAG, "悬浮窗已销毁");
    }

    public void showActivity(IPCallBean ipCallBean) {
        Intent showIntent = new Intent(getBaseContext(), CustomIPCallActivity.class);
        // A Service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from here.
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showIntent.putExtra("IPCallBean", ipCallBean);
        getApplication().startActivity(showIntent);
    }

    public void showDXIPCallActivity(IPCallBean ipCallBean) {
        Intent showIntent = new Intent(getBaseContext(), DXIPCallActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showIntent.putExtra("IPCallBean", ipCallBean);
        getApplication().startActivity(showIntent);
    }


    public void showFloatingView(long waitTime) {
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllFloatingView();
            mFloatingViewManager = null;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View floatView = inflater.inflate(R.layout.dialog_ipcall_float_view, null, false);
        callTimeView = (TextView) floatView.findViewById(R.id.call_time_ch);
        // Showing the current `time` right away means a float opened mid-call shows the elapsed
        // time without waiting for the next tick.
        callTimeView.setText(time);

        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the float reopens the call screen with the current bean and removes the
                // float.
                showActivity(ipCallBean);
                destroyFloatingView();
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getMetrics(metrics);
        mFloatingViewManager = new FloatingViewManager(this, this);

        FloatingViewManager.Configs configs = new FloatingViewManager.Configs();
        // The float is placed at half the screen width and a quarter of its height; on a 1080x1920
        // screen that is (540, 480). overMargin is -8 dp in pixels, so -24 at density 3.
        configs.floatingViewX = metrics.widthPixels / 2;
        configs.floatingViewY = metrics.heightPixels / 4;
        configs.overMargin = (int) (-8 * metrics.density);

        mFloatingViewManager.addFloatingView(floatView, configs);
    }

    /**
     * 此 Thread.currentThread() 是在 Service 中创建 View 的线程，可以理解为 UI 线程
     */
    private Thread mUiThread;
    /**
     * 一个用于在 UI 线程执行事件的 Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * 运行在 UI 线程的方法
     *
     * @param action
     */
    public final void runOnUiThread(Runnable action) {
        // Runs the action at once when already on mUiThread, otherwise queues it on mHandler.
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    private Subscription subscribe;
    /**
     * Counts elapsed seconds, one per tick. It is reset to 0 each time countTime starts.
     */
    private long currentMillers = 0;

    public void startTimer() {
        // startTime is stamped just before counting begins, so it marks the start of the counted
        // duration rather than the dial.
        saveDate();
        countTime();
    }

    public void stopTimer(int callComing) {
        MyLog.wtf(TAG, "jdoe  stopTimer callComing的状态"+callComing);
        // Nothing happens when no bean has arrived yet, so the listener is not called in that
        // case.
        if (ipCallBean!=null){
            cancelCountTime();

            String lastTimeStr = "";
            if ("呼叫中".equals(time)){
                // "00:00" is the value IPCallModule treats as not answered, so a call that never
                // started counting is reported that way.
                lastTimeStr = "00:00";
            }else {
                lastTimeStr = time;
            }
            saveEndDate();
            ipCallBean.setLastTime(lastTimeStr);
            ipCallBean.setStartTime(startTime);
            ipCallBean.setEndTime(endTime);
            ipCallBean.setCallTime(callTime);
            if (onServiceToUtilsListener!=null){
                onServiceToUtilsListener.OnEndClick(ipCallBean,callComing);
            }
        }

    }

    private String getDateString(){
        long c = System.currentTimeMillis();
        Date date = new Date(c);
        // The pattern separates the date parts with colons as well. A new formatter is built on
        // every call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        return format.format(date);
    }

    public void saveDate(){
        startTime = getDateString();
    }


    public void saveEndDate(){
        endTime = getDateString();
    }
    public void saveCallDate(){
        callTime = getDateString();
    }




    private void countTime(){

        this.currentMillers = 0;

        // interval(0, 1s) emits the first tick immediately, so the display shows 1 second at once.
        // observeOn(mainThread) puts the TextView write and the update of `time` on the main
        // thread.
        subscribe = Observable.interval(0,1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                currentMillers = currentMillers+1;
                // Seconds are turned into milliseconds for secToHMS; after 65 ticks it receives
                // 65000.
                time = TimeUtils.secToHMS(currentMillers*1000);
                MyLog.wtf(TAG, "jdoe  time :"+time);
                IPCallTime ipCallTime = new IPCallTime(time);
                if (callTimeView!=null){
                    callTimeView.setText(time);
                }
                // Posting IPCallTime lets other bus subscribers show the same running time as the
                // float.
                RxBus.getInstance().post(ipCallTime);
            }
        });
    }

    private void cancelCountTime(){
        // `time` keeps its last value after cancelling, and stopTimer reads it as the call length.
        if (subscribe!=null&&!subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }
    }
}
