/*
 * Runs one outgoing IP call through the USDK dial manager and feeds its events back to the
 * floating view service. Calling stores the bean and service, registers this object as the
 * call-state listener and a phone-state receiver, then logs in if needed. After login,
 * showCallingPpw plays the connect ring, shows the call screen, waits half a second and dials.
 * Dial events are moved onto the UI thread and turned into timer starts and stops on the service.
 * The service's end click hangs up and either saves the result directly or asks the detail
 * activity for the tag popup, while a regular incoming phone call during the IP call is tracked so
 * that the idle state can save the result and stop the service.
 */
package com.brasalio.isalessystem.module.ipcall.utils;

import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.module.ipcall.IPCallConnectUtil;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallBean;
import com.brasalio.isalessystem.module.ipcall.service.FloatingViewService;
import com.brasalio.isalessystem.module.ipcall.utils.listener.IIPCallControl;
import com.brasalio.isalessystem.module.main.utils_token.BroadcastReceiverMgr;
import com.brasalio.isalessystem.module.main.utils_token.TokenUtils;
import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.api.login.USDKLoginParam;
import com.yx.login.USDKIAppLoginCallback;
import com.yx.ytx.call.dial.USDKOnDialStateListenerParam;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;
import com.yx.ytx.call.manager.USDKDialManager;
import com.yx.ytx.call.ugo.USDKUGOService;

/**
 * Drives an IP call through the USDK dial manager and reports call events
 * to the floating view service and the detail activity listener.
 */

public class IpCallUtilsB implements USDKOnDialStateListener {
    /**
     * Status codes passed to the service's stopTimer and received back in OnEndClick; CALL_COMING
     * is used when a regular phone call rings during the IP call, CALL_FINISH when the call ends,
     * and only CALL_FINISH makes OnEndClick stop the service.
     */
    public static int CALL_COMING = 1;
    public static int CALL_FINISH = 2;
    /**
     * Single shared instance, created on the first getInstance and dropped by cancel.
     */
    private static IpCallUtilsB instance;
    private IPCallBean callBean;
    private USDKDialManager dialManager;
    private boolean isSpeaker = false;
    private boolean isMute = false;
    /**
     * Set once the tag popup has been requested; while true, OnEndClick skips both direct
     * saveInfoResult2 calls.
     */
    private boolean isShowSelectPpw = false;//是否显示反馈界面
    /**
     * True when the phone rang while the IP call was active; the IDLE branch reads it to save the
     * result and stop the service, then resets it.
     */
    private boolean isTelComingBreak = false;
    /**
     * Taken from OnEndClick's status: true when the end was caused by an incoming call, which
     * suppresses both the direct save and the tag popup.
     */
    private boolean isTelComingBreak2 = false;
    /**
     * Set when talking starts and cleared by Calling and doHungup; on hang-up it selects between
     * stopping the timer at once and stopping it after a one-second vibration and tone.
     */
    private boolean isAnswer = false;
    /**
     * True from a successful dial until doHungup; only while it is true does a ringing phone state
     * count as an interruption.
     */
    private boolean isIpCalling = false;
    /**
     * The owning service, used as the Android context for receivers, toasts and ring playback, and
     * as the target of timer and screen calls; isShow reports whether it is set.
     */
    private FloatingViewService context;
    /**
     * Created fresh for each call in Calling; resultRequest saves through it.
     */
    private IIPCallControl.IPCallModule module;
    /**
     * Phone-state receiver registered in init and unregistered on each path that stops the
     * service.
     */
    private BroadcastReceiverMgr broadcastReceiverMgr;
    private IIPCallControl.Utils2DetailActivityListener utils2DetailActivityListener;

    private IpCallUtilsB() {
    }

    public static IpCallUtilsB getInstance() {
        if (instance == null) {
            instance = new IpCallUtilsB();
        }
        return instance;
    }

    /**
     * Listener from the detail activity; it receives the end-of-call save, the tag-popup request
     * and the incoming-call exit, and each use is null-checked.
     */
    public void setOnCallFinishListener(IIPCallControl.Utils2DetailActivityListener utils2DetailActivityListener) {
        this.utils2DetailActivityListener = utils2DetailActivityListener;
    }

    /**
     * Registers a phone-state receiver so that a real incoming call can interrupt the IP call; it
     * has to run after Calling has set context, because it registers on that service.
     */
    private void init() {
        broadcastReceiverMgr = new BroadcastReceiverMgr();
        broadcastReceiverMgr.setOnCallComingListener(new BroadcastReceiverMgr.OnCallComingListener() {
            @Override
            public void onCallComing(int phoneState) {
                if (context != null) {
                    switch (phoneState) {
                        case TelephonyManager.CALL_STATE_RINGING://来电状态
                            // Ringing counts as an interruption only once the dial has succeeded;
                            // the service timer is then stopped with CALL_COMING.
                            if (isIpCalling) {
                                isTelComingBreak = true;
                                context.stopTimer(CALL_COMING);
                            }
                            MyLog.wtf("IpCallUtilsB", "houyl  isIpCalling : " + isIpCalling);
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK://摘机状态
                            break;
                        case TelephonyManager.CALL_STATE_IDLE://空闲状态
                            // When the interrupting call ends: if the connect util reports "1",
                            // the detail listener gets onTelComingExit, otherwise the service
                            // reopens the call screen. In both cases the result is saved, the flag
                            // is reset, and the receiver and service are torn down.
                            if (IPCallConnectUtil.getInstance().getIsConnect().equals("1") && isTelComingBreak) {
                                if (utils2DetailActivityListener != null) {
                                    utils2DetailActivityListener.onTelComingExit(callBean);
                                }
                                resultRequest();
                                isTelComingBreak = false;
                                if (broadcastReceiverMgr != null && context != null) {
                                    context.unregisterReceiver(broadcastReceiverMgr);
                                    context.stopSelf();
                                }
                            } else if (isTelComingBreak) {
                                if (context != null) {
                                    context.showDXIPCallActivity(callBean);
                                }
                                resultRequest();
                                isTelComingBreak = false;
                                if (broadcastReceiverMgr != null && context != null) {
                                    context.unregisterReceiver(broadcastReceiverMgr);
                                    context.stopSelf();
                                }
                            }
                            break;
                    }
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(broadcastReceiverMgr, filter);
    }

    /**
     * Entry point for one call. callBean is cleared first, so a null bean leaves no stale call and
     * returns before any listener is registered. Otherwise speaker, mute and answered state are
     * reset, the dial manager is fetched and given this as its state listener, the phone receiver
     * is registered, and login leads on to dialing.
     */
    public void Calling(FloatingViewService context, IPCallBean bean) {
        callBean = null;
        if (bean == null) return;
        module = new IPCallModule();
        this.context = context;
        this.callBean = bean;
        isSpeaker = false;
        isMute = false;
        setAnswer(false);
        dialManager = (USDKDialManager) USDKCommonManager
                .getManager(USDKCommonManager.DIAL_MANAGER);
        dialManager.registerOnCallStateListener(this);
        init();
        login();

        IPCallConnectUtil.getInstance().setConnectListener();
    }

    /**
     * If an SDK session already exists, dialing goes ahead at once. Otherwise it logs in with the
     * main phone as both account id and phone (an empty string when the main phone is empty) and
     * dials only from onSuccess.
     */
    private void login() {
        if (USDKCommonManager.isloginUxinSDK()) {
            showCallingPpw();
        } else {
            USDKLoginParam param = new USDKLoginParam();
            param.accountId = TextUtils.isEmpty(callBean.getMainPhone()) ? "" : callBean.getMainPhone();
            param.phone = TextUtils.isEmpty(callBean.getMainPhone()) ? "" : callBean.getMainPhone();
            param.imgurl = "";
            param.nickname = "";

            USDKCommonManager.loginUxinSDK(context, param,
                    new USDKIAppLoginCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            showCallingPpw();
                        }

                        @Override
                        public void onFailed(Object o) {
                            // On login failure a toast is shown, no call is dialed and the listeners and service are released.
                            Toast.makeText(context, o.toString(), Toast.LENGTH_SHORT).show();
                            if (dialManager != null) {
                                dialManager.unregisterOnCallStateListener();
                            }
                            if (broadcastReceiverMgr != null && context != null) {
                                context.unregisterReceiver(broadcastReceiverMgr);
                                context.stopSelf();
                            }
                        }
                    });
        }

    }

    /**
     * Does nothing unless both the bean and the service are set. It plays the connect ring, shows
     * the call screen, calls saveDate on the service, sleeps 500 ms on the calling thread and then
     * dials; an interrupt during the sleep skips the dial. The end-click handler is installed
     * after that.
     */
    private void showCallingPpw() {
        if (callBean != null && context != null) {
            dialManager.playConnectRing(context);
            context.showActivity(callBean);
            context.saveDate();
            try {
                Thread.sleep(500);
                doCall();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Always hangs up first. With the connect flag at "1", a status of CALL_COMING
            // suppresses both saving and the popup. Any other status saves through a new
            // IPCallModule and the detail listener (unless the popup was already requested), then
            // requests the popup. Example: CALL_FINISH on a first end leads to both saves, the
            // popup request, and the service being stopped.
            context.setOnServiceToUtilsListener(new IIPCallControl.OnServiceToUtilsListener() {
                @Override
                public void OnEndClick(IPCallBean bean, int status) {
                    callBean = bean;
                    doHungup();
                    if (IPCallConnectUtil.getInstance().getIsConnect().equals("1")) {
                        isTelComingBreak2 = status == CALL_COMING;
                        if (!isShowSelectPpw && !isTelComingBreak2) {
                            new IPCallModule().saveInfoResult2(callBean);
                            if (utils2DetailActivityListener != null) {
                                utils2DetailActivityListener.saveInfoResult2(callBean);
                            }
                        }
                        if (!isTelComingBreak2) {//非来电中条用电话
                            MyLog.wtf("IpCallUtilsB", "houyl   ----OnEndClick  :isTelComingBreak false and  showSelectTagPpw  isTelComingBreak2 :" +
                                    isTelComingBreak2);
                            MyLog.wtf("IpCallUtilsB", "houyl   ---- status" + status);
                            isShowSelectPpw = true;
                            if (utils2DetailActivityListener != null) {
                                utils2DetailActivityListener.showSelectTagPpw(callBean, status);
                            }
                        }
                    }
                    if (status == CALL_FINISH) {
                        if (broadcastReceiverMgr != null && context != null) {
                            context.unregisterReceiver(broadcastReceiverMgr);
                        }
                        context.stopSelf();
                    }
                }
            });
        }
    }

    /**
     * Saves through the per-call module; does nothing after cancel has cleared module or when no
     * bean is set.
     */
    private void resultRequest() {
        if (module != null && callBean != null) {
            module.saveInfoResult2(callBean);
        }
    }


    /**
     * Builds the dial request from the bean, with empty fields sent as "", and dials through the
     * customized path with the SDK's default calling screen disabled both globally and on the
     * parameter. Recording is requested and the talk-time limit is set to 1000 in the SDK's unit.
     */
    private void doCall() {

        if (callBean != null) {
            USDKCommonManager.setDefaultCallingUIEnable(false);
            String customerId = TextUtils.isEmpty(callBean.getCustomerId()) ? "" : callBean.getCustomerId();
            String channel = TextUtils.isEmpty(callBean.getChannel()) ? "" : callBean.getChannel();
            String orgCode = TextUtils.isEmpty(callBean.getOrgCode()) ? "" : callBean.getOrgCode();
            String salecom = TextUtils.isEmpty(callBean.getSalecom()) ? "" : callBean.getSalecom();
            String staffNumber = TextUtils.isEmpty(callBean.getStaffNumberOnly()) ? "" : callBean.getStaffNumberOnly();
            String cusPhone = TextUtils.isEmpty(callBean.getCusPhone()) ? "" : callBean.getCusPhone();

            // Ampersand-joined key=value string in which only the staff number goes through
            // TokenUtils.encryptMD5. Example: customer "C1", channel "web", other fields empty
            // gives "a=C1&d=web&e=&c=&b=" followed by that function's output.
            String externMsg = "a=" + customerId +
                    "&d=" + channel +
                    "&e=" + orgCode +
                    "&c=" + salecom +
                    "&b=" + TokenUtils.encryptMD5(staffNumber);
            USDKIDialParam param = new USDKIDialParam();
            param.setCalledPhone(cusPhone);
            param.setNeedRecord(true);
            param.setLimitTalkTime(1000L);
            param.setExternMsg(externMsg);
            param.setDefaultCallingUIEnable(false);
            USDKCommonManager.dialPhoneByCustomized(context, param, new USDKDialCustomizedCallback() {
                @Override
                public void onFail(int i, String s) {
                    Log.i("calling", "onFail: " + i + ":" + s);
                }

                @Override
                public void onSuccess(String s) {
                    // Returns early if doHungup has already cleared the manager; otherwise it
                    // marks the IP call as active and reapplies the current speaker choice.
                    if (dialManager == null) return;
                    isIpCalling = true;
                    dialManager.setSpeaker(isSpeaker);
                    MyLog.wtf("IpCallUtilsB", "houyl  :  doCall success ----" + s + "----isIpCalling----:" + isIpCalling);
                }
            });
        }
    }

    /**
     * Ends the call, resets speaker and mute and stops the connect ring, then drops the manager.
     * After this, doSpeaker and doMute do nothing until Calling fetches a new manager.
     */
    private void doHungup() {
        dialManager.dialHandup();
        setAnswer(false);
        dialManager.unregisterOnCallStateListener();
        dialManager.stopConnectRing(context);
        dialManager.setSpeaker(false);
        dialManager.setMute(false);
        isIpCalling = false;
        dialManager = null;
    }


    /**
     * Flips the flag only while a manager exists, so the stored choice and the device setting stay
     * in step; doMute follows the same rule.
     */
    public void doSpeaker() {
        if (dialManager != null) {
            isSpeaker = !isSpeaker;
            dialManager.setSpeaker(isSpeaker);
        }
    }

    public void doMute() {
        if (dialManager != null) {
            isMute = !isMute;
            dialManager.setMute(isMute);
        }
    }

    /**
     * This method and the four listener methods below each post the event to the service's UI
     * thread and share onCallerListener, which switches on the event type rather than on which
     * callback fired.
     */
    @Override
    public void onTalkingListener(final USDKOnDialStateListenerParam usdkOnDialStateListenerParam) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallerListener(usdkOnDialStateListenerParam);
            }
        });
    }

    @Override
    public void onHangUpListener(final USDKOnDialStateListenerParam usdkOnDialStateListenerParam) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallerListener(usdkOnDialStateListenerParam);
            }
        });
    }

    @Override
    public void onConnectingListener(final USDKOnDialStateListenerParam usdkOnDialStateListenerParam) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallerListener(usdkOnDialStateListenerParam);
            }
        });
    }

    @Override
    public void onRingListener(final USDKOnDialStateListenerParam usdkOnDialStateListenerParam) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallerListener(usdkOnDialStateListenerParam);
            }
        });
    }

    @Override
    public void onStateListener(final USDKOnDialStateListenerParam usdkOnDialStateListenerParam) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallerListener(usdkOnDialStateListenerParam);
            }
        });
    }

    /**
     * Only talking and hang-up events change anything. Talking starts the service timer and marks
     * the call as answered. Hanging up an unanswered call stops the timer with CALL_FINISH at
     * once; an answered one first plays vibration and tone for one second, then stops them and the
     * timer.
     */
    private void onCallerListener(USDKOnDialStateListenerParam usdkOnDialStateListenerParam) {
        if (usdkOnDialStateListenerParam != null) {
            int eventType = usdkOnDialStateListenerParam.getEventType();
            usdkOnDialStateListenerParam.getEventReason();
            switch (eventType) {
                case USDKUGOService.ON_TALKING_LISTENER://接通
                    if (context != null) {
                        context.startTimer();
                    }
                    setAnswer(true);
                    break;
                case USDKUGOService.ON_HANGUP_LISTENER://挂断
                    if (context != null) {
                        if (!isAnswer()) {
                            context.stopTimer(CALL_FINISH);
                        } else {
                            VibratorVoiceTools.getInstance().startVibratorWithVoice(context);
                            // A Handler built without a looper binds to the current thread's
                            // looper; this code runs through runOnUiThread, so the delayed stop
                            // also runs on the UI thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    VibratorVoiceTools.getInstance().stopVibratorWithVoice();
                                    // Checked again because a second has passed since the hang-up.
                                    if (context != null) {
                                        context.stopTimer(CALL_FINISH);
                                    }
                                }
                            }, 1000);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Drops the singleton so the next getInstance builds a fresh object, and clears module so
     * resultRequest no longer saves; the other fields and registered listeners stay on this
     * object.
     */
    public void cancel() {
        if (instance != null) {
            instance = null;
        }
        if (module != null) {
            module = null;
        }
    }

    /**
     * The answered flag is read and written only through these synchronized accessors.
     */
    private synchronized void setAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    private synchronized boolean isAnswer() {
        return isAnswer;
    }

    /**
     * Becomes true once Calling receives a non-null bean; nothing in this class clears context, so
     * it then stays true for this instance.
     */
    public synchronized boolean isShow() {
        return context != null;
    }
}
