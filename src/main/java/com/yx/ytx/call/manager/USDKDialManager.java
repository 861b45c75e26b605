package com.yx.ytx.call.manager;

import android.content.Context;

import com.yx.ytx.call.dial.USDKDialParamI;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.yx.ytx.call.dial.interfaces.USDKDialbackCallback;
import com.yx.ytx.call.dial.interfaces.USDKOnDialEventCustomiedListener;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;

/**
 * Dial facade with three entry points that share USDKDialParamI but differ in callback type. Each
 * register method has an argument-less unregister, so one listener of each kind is held at a time.
 */
public abstract class USDKDialManager {
    /**
     * 挂断动作
     * */
    public static final int ACTIVITY_ACTION_HANGUP = 1;

    /**
     * Same value as ACTIVITY_ACTION_HANGUP, but this one is the argument for onDialEvent, not an
     * activity action.
     */
    public static final int DIAL_EVENT_INITIATIVE_HANGUP = 1;
    /**
     * 播放铃声
     *
     * @param context
     */
    public abstract void playIncallRing(Context context);
    /**
     * 停止播放铃声
     *
     * @param context
     */
    public abstract void stopIncallRing(Context context);
    /**
     * 播放主叫接通后的音效
     *
     * @param context
     */
    public abstract void playConnectRing(Context context);
    /**
     * 停止主叫接通后的音效
     *
     * @param context
     */
    public abstract void stopConnectRing(Context context);
    /**
     * 自定义拨号接口
     *
     * @param context    context {@link Context}
     * @param dialParamI 拨号参数 {@link USDKDialParamI}
     * @param callBack 呼叫回调函数 {@link USDKDialCustomizedCallback}
     */
    public abstract void dialByCustomized(Context context, USDKDialParamI dialParamI, USDKDialCustomizedCallback callBack);

    /**
     * 回拨拨号接口
     *
     * @param context    context {@link Context}
     * @param dialParamI 拨号参数 {@link USDKDialParamI}
     * @param callBack {@link USDKDialbackCallback}
     */
    public abstract void dialByDialback(Context context, USDKDialParamI dialParamI, USDKDialbackCallback callBack);

    /**
     * 默认拨号接口
     *
     * @param context    context {@link Context}
     * @param dialParamI 拨号参数 {@link USDKDialParamI}
     * @param callBack 呼叫回调函数 {@link USDKDialStateCallbackI}
     */
    public abstract void dialByDefault(Context context, USDKDialParamI dialParamI, USDKDialStateCallbackI callBack);

    /**
     * 挂断电话
     */
    public abstract void dialHandup();

    /**
     * Takes no argument, so it acts on the current incoming call. The same holds for dialReject.
     */
    public abstract void dialAnswer();

    public abstract void dialReject();

    public abstract void setMute(boolean mute);

    public abstract void setSpeaker(boolean speaker);

    /**
     * Adjusts volume in steps. Call repeatedly for larger changes.
     */
    public abstract void turnDownVolumeScaled();

    public abstract void raiseUpVolumeScaled();

    /**
     * Sends a single DTMF char. A multi-digit sequence needs one call per char.
     */
    public abstract int sendDTMF(char value);



    /**
     * 呼出过程中通话事件
     *
     * @param callEvent int event =  {@link #DIAL_EVENT_INITIATIVE_HANGUP}
     */
    public abstract void onDialEvent(int callEvent);

    /**
     * 注册呼叫事件监听器
     *
     * @param listener 呼叫事件回调 {@link USDKOnDialEventCustomiedListener}
     */
    public abstract void registerOnDialEventCustomiedListener(USDKOnDialEventCustomiedListener listener);


    /**
     * 注册呼叫事件监听器
     *
     * @param listener 呼叫事件回调 {@link USDKOnDialStateListener}
     */
    public abstract void registerOnCallStateListener(USDKOnDialStateListener listener);

    /**
     * 注销呼叫事件监听器
     */
    public abstract void unregisterOnDialEventCustomiedListener();
    /**
     * 注销呼叫事件监听器
     */
    public abstract void unregisterOnCallStateListener();
    /**
     * 开关 内置呼叫默认ui界面
     *
     * @param enable
     */

    public abstract void setDefaultCallingUIEnable(boolean enable);
    /**
     * 获取 内置呼叫界面是否开启
     *
     */
    public abstract boolean getDefaultCallingUIEnable();


}
