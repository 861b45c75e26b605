package com.brasalio.isalessystem.module.ipcall;

import com.brasalio.isalessystem.module.ipcall.bean.IPCallEvent;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallTime;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallToActivityStatus;
import com.brasalio.isalessystem.module.ipcall.bean.RxBus;
import com.brasalio.isalessystem.module.ipcall.utils.IpCallUtilsB;

/**
 * The call manager's side that follows the call: it tells its listener when the callee answers
 * (the first talk-time tick), when the call ends and when the call screen is folded into the
 * floating view; and it takes mute, hang-up and speaker to the call.
 */
public abstract class AbstractIpCallManager {
    private IIPCallListener listener;
    private boolean talking;

    protected void setIIPCallListener(IIPCallListener iipCallListener) {
        listener = iipCallListener;
        RxBus.getInstance().toObserverable(IPCallTime.class).subscribe(time -> {
            if (!talking) {
                talking = true;
                listener.on_talking_listener();
            }
        });
        RxBus.getInstance().toObserverable(IPCallToActivityStatus.class).subscribe(status -> {
            if (status.getType() == IPCallToActivityStatus.TYPE_END_CALL) {
                talking = false;
                listener.on_hangup_listener();
            }
        });
        RxBus.getInstance().toObserverable(IPCallEvent.class).subscribe(event -> {
            if (event.getType() == IPCallEvent.TYPE_SHOW_FLOATVIEW) {
                listener.showView();
            }
        });
    }

    public void doMute() {
        IpCallUtilsB.getInstance().doMute();
    }

    public void doHungup() {
        RxBus.getInstance().post(new IPCallEvent(IPCallEvent.TYPE_END_CALL));
    }

    public void doSpeaker() {
        IpCallUtilsB.getInstance().doSpeaker();
    }
}
