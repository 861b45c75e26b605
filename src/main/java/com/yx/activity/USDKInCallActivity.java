package com.yx.activity;

import android.app.Activity;
import android.os.Bundle;

import com.yx.widget.InCallUICallBack;
import com.yx.widget.InCallView;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.manager.USDKDialManager;

/**
 * The incoming-call screen: the caller, answer, hang up, mute and speaker.
 */
public class USDKInCallActivity extends Activity {
    private InCallView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new InCallView(this);
        setContentView(view.getContentView());
        Bundle bundle = getIntent().getBundleExtra("USDK_IN_CALL_BUNDLE_KEY");
        if (bundle != null) {
            view.setUserName(bundle.getString("USDK_IN_CALL_PHONE_NO_KEY"));
        }
        final USDKDialManager dialManager = USDKCallClient.getInstance().dialManager();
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
                dialManager.dialHandup();
                finish();
            }

            @Override
            public void answer() {
                dialManager.dialAnswer();
                view.changeAnswerLayout();
            }
        });
    }
}
