/*
 * Callbacks for call lifecycle events such as connecting, ringing, talking and hangup, plus
 * in-call actions and view display; IpCallManager implements them.
 */
package com.brasalio.isalessystem.module.ipcall;

public interface IIPCallListener {
    void on_talking_listener();//通话接通

    void on_hangup_listener();//通话挂断

    void logoutIPCall();

    void doMute();//静音操作

    void doHungup();//挂机操作

    void doSpeaker();//免提操作

    void on_ring_listener();//响铃

    void on_other_listener();

    void on_connecting_listener();//正在拨号

    void event_answered_net_error_visible();

    void event_answered_net_error_invisible();

    void eugo_state_wait();

    void showView();
}
