/*
 * Bridges UGO call events to a single dial-state listener. The constructor stores the context,
 * builds a main-looper Handler, fetches the UGO service and registers an inner listener on it.
 * Each UGO event is repackaged as a USDKOnDialStateListenerParam and passed to switchEvent.
 * switchEvent dispatches it at once, or retries it once on the main thread 2000 ms later if no
 * listener is set yet. handleEvent routes the event by type to one of the listener's five
 * callbacks. The listener field is the shared state, set by register and cleared by unregister.
 */
package com.yx.ytx.call.dial;

import android.content.Context;
import android.os.Handler;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.ugo.OnCallEventParam;
import com.yx.ytx.call.ugo.USDKUGOService;
import com.yx.ytx.call.ugo.interfaces.USDKUGOOnCallEventListener;

public class USDKDialServiceImpl implements USDKDialService {
    private static final String TAG = USDKCallClient.TAG_USDK;
    /**
     * Delay in milliseconds (2 * 1000 = 2000) before an event that arrived with no listener is
     * retried, once.
     */
    private int POST_DELAYED_TIME = 2 * 1000;
    private USDKOnDialStateListener onCallStateListener;
private Context context;

    public USDKDialServiceImpl(Context context){

this.context=context;
        // init has to run after context is stored, because it reads the main looper from that
        // context.
        init();
    }
    private USDKUGOService ugoService;
    private Handler handler;

    private void init(){
        handler = new Handler(context.getMainLooper());
        // 3: UGO service id
        ugoService = (USDKUGOService) USDKCallClient.getUSDKService(3);
        // This registration sends every UGO call event through switchEvent; it happens once per
        // instance.
        ugoService.registerOnCallEventListener(new USDKUGOOnCallEventListenerImpl());
    }




    private void switchEvent(final USDKOnDialStateListenerParam param) {
        if (param == null) {
            Logger.infoWithTag(TAG, "param = " + param);
            return;
        }

        if (onCallStateListener == null) {
           // With no listener, the event is posted once to the main looper for 2000 ms later.
           // Events arriving after a listener is set go out at once, so a delayed event can reach
           // the listener after a later one.
           handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.infoWithTag(TAG, "will postDelayed onCallStateListener = " + onCallStateListener);
                    handleEvent(param);
                }
            }, POST_DELAYED_TIME);
        } else {
            // A listener is set, so the event is delivered at once on the thread that raised the
            // UGO event.
            handleEvent(param);
        }
    }

    private void handleEvent(final USDKOnDialStateListenerParam param) {
        if (param == null) {
            Logger.infoWithTag(TAG, "param = " + param);
            return;
        } else if (onCallStateListener == null) {
            Logger.infoWithTag(TAG, "onCallStateListener = " + onCallStateListener);
        } else {
            // The UGO event type picks one of five callbacks; for example,
            // USDKUGOService.ON_RING_LISTENER goes to onRingListener, and any other value is
            // logged as an error.
            switch (param.getEventType()) {
                case USDKUGOService.ON_OTHER_LISTENER:
                    onCallStateListener.onStateListener(param);
                    break;
                case USDKUGOService.ON_RING_LISTENER:
                    onCallStateListener.onRingListener(param);
                    break;
                case USDKUGOService.ON_CONNECTING_LISTENER:
                    onCallStateListener.onConnectingListener(param);
                    break;
                case USDKUGOService.ON_TALKING_LISTENER:
                    onCallStateListener.onTalkingListener(param);
                    break;
                case USDKUGOService.ON_HANGUP_LISTENER:
                    onCallStateListener.onHangUpListener(param);
                    break;
                default:
                    Logger.error(TAG, "未知类型" + " stateListenerParam=" + param.toString());
                    break;
            }
        }
    }

    @Override
    public void registerOnCallStateListener(USDKOnDialStateListener listener) {
        setOnCallStateListener(listener);
    }

    @Override
    public void unregisterOnCallStateListener() {
        setOnCallStateListener(null);
    }

    private void setOnCallStateListener(USDKOnDialStateListener onCallStateListener) {
        this.onCallStateListener = onCallStateListener;
    }

    /**
     * A non-static inner class, so it can call switchEvent on its outer service.
     */
    private class USDKUGOOnCallEventListenerImpl implements USDKUGOOnCallEventListener {

        @Override
        public void onCallEventListener(final OnCallEventParam param) {
            if (param == null) {
                Logger.error(TAG, "onCallEventParam  = null");
                return;
            } else {
                // The UGO message is the text the listener shows; the UGO param rides along.
                int eventType = param.getType();
                int eventState = param.getEvent();
                String error = param.getMessage();
                String message = param.getParam();
                // The arguments are passed in this order: type, event, then getMessage in the
                // error position and getParam in the message position.
                final USDKOnDialStateListenerParam stateParam = new USDKOnDialStateListenerParam(eventType, eventState, error, message);
                switchEvent(stateParam);
            }
        }
    }
}
