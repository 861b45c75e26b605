package com.yx.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belromex.call.utils.ResourceFinder;
import com.yx.SdkHarness;
import com.yx.activity.USDKOutCallActivity;
import com.yx.api.dial.USDKIDialParam;
import com.yx.api.dial.USDKIDialStateCallback;
import com.yx.api.USDKCommonManager;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.dial.USDKOnDialStateListenerParam;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SdkServer;

/**
 * The calling SDK logged in to the stand-in server, with a call-state listener that keeps what
 * it hears as "type reason message".
 */
public class CallHarness extends SdkHarness implements USDKOnDialStateListener {
    public static final String PHONE = "13800000001";
    public final List<String> states = new CopyOnWriteArrayList<>();

    public CallHarness() throws Exception {
        super(new SdkServer());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.yx.ytx.call.log.Logger.setShowLog(true);
    }

    /** Logs the account in (token login) and waits for the TCP link. */
    public CallHarness login() throws Exception {
        tokenLogin(PHONE, "staff-1");
        await("login", () -> !TcpManager.getInstance().hasMissedHeartBeat());
        return this;
    }

    /** Ends a call a test left going (the engine is one per process), then the session. */
    @Override
    public void close() {
        com.gl.softphone.UGoManager.getInstance().pub_UGoHangup(30);
        com.yx.ytx.call.client.USDKCallClient.getInstance().dialManager().unregisterOnCallStateListener();
        super.close();
    }

    /** Dials on the SDK's own screen and opens the out-call screen it started (created, shown). */
    public ActivityController<USDKOutCallActivity> dialOnScreen(String phone, String nickname,
            USDKIDialStateCallback callback) {
        USDKCommonManager.setDefaultCallingUIEnable(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone(phone);
        param.setCalledNickName(nickname);
        USDKCommonManager.dialPhoneByUxinSDK(app, param, callback);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(USDKOutCallActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(USDKOutCallActivity.class, started);
    }

    /** A view of an activity or inflated tree, by its name. */
    public static View view(View root, String name) {
        return ResourceFinder.findView(root.getContext(), name, root);
    }

    public static String text(View root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }

    /** Waits for a screen's call state line to show this text, the clock running. */
    public void awaitStateText(Activity screen, String text) throws Exception {
        await("screen shows " + text, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return text.equals(text(screen.getWindow().getDecorView(), "uxin_call_sdk_tv_incall_time_state"));
        });
    }

    /** Waits for the listener to have heard this many events. */
    public void awaitStates(int count) throws Exception {
        await(count + " call states " + states, () -> states.size() >= count);
    }

    /** Waits for a call to reach the server and returns it. */
    public SdkServer.Call awaitCall() throws Exception {
        await("a call at the server", () -> server.lastCall() != null);
        return server.lastCall();
    }

    private void add(USDKOnDialStateListenerParam param) {
        states.add(param.getEventType() + " " + param.getEventReason() + " " + param.getMessage());
    }

    @Override
    public void onConnectingListener(USDKOnDialStateListenerParam param) {
        add(param);
    }

    @Override
    public void onRingListener(USDKOnDialStateListenerParam param) {
        add(param);
    }

    @Override
    public void onTalkingListener(USDKOnDialStateListenerParam param) {
        add(param);
    }

    @Override
    public void onHangUpListener(USDKOnDialStateListenerParam param) {
        add(param);
    }

    @Override
    public void onStateListener(USDKOnDialStateListenerParam param) {
        add(param);
    }
}
