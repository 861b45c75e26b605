/*
 * Carries one dial-state change (a reason code plus a text param) and the callback to notify, and
 * delivers it on the main thread. dispatchDial maps the reason to one callback method. For any
 * reason other than 97, 98 or 0 it calls onHangUp and then clears the callback stored in
 * USDKDialManagerDefault.
 */
package com.yx.ytx.call.dial;

import android.os.Handler;
import android.os.Looper;

import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.yx.ytx.call.log.Logger;

/**
 * 分发拨打情况事件
 *
 **/
public class DispatchDialEvent {
    private static final String TAG = DispatchDialEvent.class.getSimpleName();

    /**
     * 状态
     */
    private int reason = -1;

    /**
     * Text passed unchanged to whichever callback method dispatchDial selects; it may be null.
     */
    private String param = null;

    /**
     * Receiver of the event; when null, dispatchDial does nothing at all.
     */
    private USDKDialStateCallbackI dialStateCallbackI = null;

    public DispatchDialEvent(int reason, String param, USDKDialStateCallbackI dialStateCallbackI) {
        this.reason = reason;
        this.param = param;
        this.dialStateCallbackI = dialStateCallbackI;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public USDKDialStateCallbackI getDialStateCallbackI() {
        return dialStateCallbackI;
    }

    public void setDialStateCallbackI(USDKDialStateCallbackI dialStateCallbackI) {
        this.dialStateCallbackI = dialStateCallbackI;
    }

    public static void dispatchDial(DispatchDialEvent event) {
        if (event == null) {
            return;
        }
        // The values are copied into finals before posting, so setter calls on the event after
        // this point do not change what the posted Runnable delivers.
        final USDKDialStateCallbackI USDKDialStateCallbackI = event.getDialStateCallbackI();
        final int reason = event.getReason();
        final String param = event.getParam();
        if (USDKDialStateCallbackI != null) {
            try {
                // A Handler on the main Looper makes the callback run on the UI thread whatever
                // thread calls dispatchDial, and dispatchDial returns before the callback runs.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reason 97 goes to onConnecting, 98 to onRing and 0 to onTalking; any
                        // other value, such as 1 or the default -1, goes to onHangUp followed by
                        // clearing the stored callback.
                        if (97 == reason) {
                            USDKDialStateCallbackI.onConnecting(reason, param);
                        } else if (98 == reason) {
                            USDKDialStateCallbackI.onRing(reason, param);
                        } else if (reason == 0) {
                            USDKDialStateCallbackI.onTalking(reason, param);
                        } else {
                            USDKDialStateCallbackI.onHangUp(reason, param);
                            // 让拨打回调变为空
                            USDKDialManagerDefault.getInstance().setStateCallback(null);
                        }
                    }
                });
            } catch (Exception e) {
                // This only catches failures while creating the Handler or posting; exceptions
                // thrown later inside the callback on the main thread are outside this block.
                Logger.error(TAG, "e=" + e.getMessage());
            }
        }
    }
}
