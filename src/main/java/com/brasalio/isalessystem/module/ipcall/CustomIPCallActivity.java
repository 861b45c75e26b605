/*
 * Shows the customer from the IPCallBean extra, then runs off RxBus. Talk-time ticks update the
 * timer, and an end-call status closes the screen. Each button either acts on the call through
 * IpCallUtilsB or posts an IPCallEvent for others to handle. Every subscription is collected, so
 * onDestroy can drop them all at once.
 */
package com.brasalio.isalessystem.module.ipcall;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallBean;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallEvent;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallTime;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallToActivityStatus;
import com.brasalio.isalessystem.module.ipcall.bean.RxBus;
import com.brasalio.isalessystem.module.ipcall.utils.IpCallUtilsB;

import rx.subscriptions.CompositeSubscription;

/**
 * The call screen (extra "IPCallBean"): the customer, the talk time from the call service, and
 * mute, speaker, hang-up and fold-into-the-floating-view. It closes when the service ends the call.
 */
public class CustomIPCallActivity extends Activity {
    /**
     * Gathers each RxBus subscription so one unsubscribe in onDestroy releases them; without it
     * the bus would keep calling into a finished screen.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_ipcall);
        IPCallBean bean = (IPCallBean) getIntent().getSerializableExtra("IPCallBean");
        if (bean != null) {
            // A zero resource id means no picture, so the layout's default head stays.
            if (bean.getUrl() != 0) {
                ((ImageView) findViewById(R.id.iv_call_head)).setImageResource(bean.getUrl());
            }
            ((TextView) findViewById(R.id.tv_call_name)).setText(bean.getCusName());
            ((TextView) findViewById(R.id.tv_call_phone)).setText(bean.getCusPhone());
        }
        final TextView timeView = findViewById(R.id.tv_call_time);
        subscriptions.add(RxBus.getInstance().toObserverable(IPCallTime.class)
                .subscribe(time -> timeView.setText(time.getTime())));
        subscriptions.add(RxBus.getInstance().toObserverable(IPCallToActivityStatus.class).subscribe(status -> {
            if (status.getType() == IPCallToActivityStatus.TYPE_END_CALL) {
                finish();
            }
        }));
        findViewById(R.id.btn_call_mute).setOnClickListener(v -> {
            IpCallUtilsB.getInstance().doMute();
            // The selected state just flips with each tap to give the button its on or off look.
            v.setSelected(!v.isSelected());
        });
        findViewById(R.id.btn_call_speaker).setOnClickListener(v -> {
            IpCallUtilsB.getInstance().doSpeaker();
            v.setSelected(!v.isSelected());
        });
        // Only asks for the end; the screen itself closes later, when a TYPE_END_CALL status
        // arrives.
        findViewById(R.id.btn_call_hangup).setOnClickListener(v ->
                RxBus.getInstance().post(new IPCallEvent(IPCallEvent.TYPE_END_CALL)));
        // Takes the same path as Back, so folding works the same from either control.
        findViewById(R.id.btn_call_small).setOnClickListener(v -> onBackPressed());
    }

    /** Back folds the screen into the floating view; the call goes on. */
    @Override
    public void onBackPressed() {
        // Posted before finish so the floating view is requested while the call still runs;
        // AbstractIpCallManager turns this event into its listener's showView.
        RxBus.getInstance().post(new IPCallEvent(IPCallEvent.TYPE_SHOW_FLOATVIEW));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super stops any bus event from reaching views that are being torn
        // down.
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
