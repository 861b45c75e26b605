/*
 * onCreate builds the view, registers this activity as the dial manager's state listener, starts
 * the ring tone and routes the view's buttons to the dial manager. Talking and hang-up events come
 * back through the listener methods and are moved to the UI thread by onCallState, which switches
 * the layout and the talk-time counter. The answered flag set there decides whether the red button
 * rejects or hangs up. onDestroy undoes the registration and ring from onCreate and turns speaker
 * and mute back off.
 */
package com.yx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yx.widget.InCallUICallBack;
import com.yx.widget.InCallView;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.USDKOnDialStateListenerParam;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;
import com.yx.ytx.call.manager.USDKDialManager;
import com.yx.ytx.call.utils.usdk.USDKCallCounter;
import com.yx.ytx.call.ugo.USDKUGOService;

/**
 * The incoming-call screen (started by USDKDialManagerDefault when the default UI is on): the
 * caller rings; answer, reject (the red button before answering), hang up, mute and speaker; the
 * talk time; the screen closes a second after the call ends, showing how it ended.
 */
public class USDKInCallActivity extends Activity implements USDKOnDialStateListener {
    private InCallView view;
    private USDKDialManager dialManager;
    private final USDKCallCounter callCounter = new USDKCallCounter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * False until a talking event arrives; read by the hang-up button.
     */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new InCallView(this);
        setContentView(view.getContentView());
        // Without this bundle the caller's name is simply left unset on the view.
        Bundle bundle = getIntent().getBundleExtra("USDK_IN_CALL_BUNDLE_KEY");
        if (bundle != null) {
            view.setUserName(bundle.getString("USDK_IN_CALL_PHONE_NO_KEY"));
        }
        view.initLayout(1, 1);
        dialManager = USDKCallClient.getInstance().dialManager();
        // Paired with unregisterOnCallStateListener in onDestroy; events before this call are not
        // seen by this screen.
        dialManager.registerOnCallStateListener(this);
        dialManager.playIncallRing(this);
        callCounter.setCallback(new USDKCallCounter.USDKOnCallCounter() {
            @Override
            public void onCallCounter(String timeText) {
                // The counter calls back with the talk time already formatted as text, which the
                // view shows as is.
                view.setInCallTime(timeText);
            }
        });
        view.setCallBack(new InCallUICallBack() {
            @Override
            public void speaker(boolean on) {
                dialManager.setSpeaker(on);
            }

            @Override
            public void mute(boolean on) {
                dialManager.setMute(on);
            }

            @Override
            public void hangup() {
                // Before the talking event the call is declined with dialReject; after it, it is
                // ended with dialHandup.
                if (answered) {
                    dialManager.dialHandup();
                } else {
                    dialManager.dialReject();
                }
            }

            @Override
            public void answer() {
                dialManager.dialAnswer();
            }
        });
    }

    private void onCallState(final USDKOnDialStateListenerParam param) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the view and counter are touched only on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (param.getEventType() == USDKUGOService.ON_TALKING_LISTENER) {
                    answered = true;
                    view.changeAnswerLayout();
                    view.setHangupTextViewInfo();
                    callCounter.start();
                } else if (param.getEventType() == USDKUGOService.ON_HANGUP_LISTENER) {
                    callCounter.stop();
                    view.setHangUpTip(param.getMessage(), true);
                    // Closes the screen one second later so the hang-up tip stays visible; the
                    // handler runs on the main looper.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the counter and ring even when the screen closes without a hang-up event, and
        // resets speaker and mute so the next call starts with both off.
        callCounter.stop();
        dialManager.unregisterOnCallStateListener();
        dialManager.stopIncallRing(this);
        dialManager.setSpeaker(false);
        dialManager.setMute(false);
        super.onDestroy();
    }

    /**
     * Plain state, ringing and connecting events change nothing on this screen.
     */
    @Override
    public void onStateListener(USDKOnDialStateListenerParam param) {
    }

    @Override
    public void onRingListener(USDKOnDialStateListenerParam param) {
    }

    @Override
    public void onConnectingListener(USDKOnDialStateListenerParam param) {
    }

    @Override
    public void onTalkingListener(USDKOnDialStateListenerParam param) {
        onCallState(param);
    }

    @Override
    public void onHangUpListener(USDKOnDialStateListenerParam param) {
        onCallState(param);
    }
}
