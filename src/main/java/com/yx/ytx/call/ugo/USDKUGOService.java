/*
 * Contract for a call service that reports call progress to a registered listener. The ON_* codes
 * name the event kinds: connecting, ringing, talking, hang-up and other. The EVENT_* codes tell
 * apart a network error after answering that the user sees from one the user does not see.
 */
package com.yx.ytx.call.ugo;

import com.yx.ytx.call.ugo.interfaces.USDKUGOOnCallEventListener;

public interface USDKUGOService {

    /***
     * 通话连接中的事件
     */
    int  ON_CONNECTING_LISTENER = 0x1016;
    /***
     * 振铃的事件
     */
    int ON_RING_LISTENER = 0x1017;
    /***
     * 通话中的事件
     */
    int ON_TALKING_LISTENER = 0x1018;
    /***
     * 通话挂断的事件。
     */
    int ON_HANGUP_LISTENER = 0x1019;
    /***
     * 其他事件
     */
    int ON_OTHER_LISTENER = 0x101A;

    /***
     * 通话接听后网络异常，对用户可见
     */
    public final static int EVENT_ANSWERED_NET_ERROR_VISIBLE = 0x4001;

    /***
     * 通话接听后网络异常，对用户不可见
     */
    public final static int EVENT_ANSWERED_NET_ERROR_INVISIBLE = 0x4000;


    //监听通话状态
    public void registerOnCallEventListener(USDKUGOOnCallEventListener listener);
    /**
     * Takes no listener argument, so callers don't need to keep a reference to the listener they
     * registered in order to remove it.
     */
    public void unregisterOnCallEventListener();

}
