/*
 * Runs internet calls through FloatingViewService against the SdkServer held by IpCallHarness.
 * call() starts the service and waits for the dial to reach the server. screen() builds the
 * CustomIPCallActivity the service started. talk() makes the server ring and answer until a talk
 * time shows. The tests then hang up from either side, fold the screen into a floating window, or
 * break in with a phone-state broadcast, and read back the records the harness collected.
 * awaitStopped advances the main looper until the service stops itself, and tearDown destroys a
 * service still marked as in a call before closing the harness.
 */
package com.brasalio.isalessystem.module.ipcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallBean;
import com.brasalio.isalessystem.module.ipcall.service.FloatingViewService;
import com.brasalio.isalessystem.module.main.utils_token.TokenUtils;
import com.gl.softphone.UGoManager;
import com.yx.api.USDKCommonManager;
import com.yx.ytx.call.manager.USDKDialManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.SdkServer;

/**
 * Internet calls through the calling SDK and its stand-in server: the service places the call,
 * the call screen and the floating view follow it, and the call's record reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Made fresh for each test; it holds the server and the application, and tearDown closes it.
     */
    private IpCallHarness harness;
    /**
     * Set by call(); tearDown uses it only while FloatingViewService.isCall is set.
     */
    private ServiceController<FloatingViewService> service;

    @Before
    public void setUp() throws Exception {
        harness = new IpCallHarness();
    }

    @After
    public void tearDown() {
        if (FloatingViewService.isCall) {
            service.destroy();
        }
        harness.close();
    }

    /** Starts the call service and waits for the call screen and for the dial at the server. */
    private SdkServer.Call call(Intent intent) throws Exception {
        // startCommand with flags 0 and start id 1 delivers the intent as a first start would.
        service = Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1);
        // The dial reaches the server off the test thread, so the test polls before reading
        // lastCall.
        harness.await("the call at the server", () -> harness.server.lastCall() != null);
        return harness.server.lastCall();
    }

    private ActivityController<CustomIPCallActivity> screen() {
        // The service must have started the call screen, and the intent it used, extras included,
        // builds the activity.
        Intent started = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(CustomIPCallActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CustomIPCallActivity.class, started).setup();
    }

    /** The callee rings and answers, and the talk time has reached the screen. */
    private void talk(SdkServer.Call call, TextView time) throws Exception {
        harness.server.ring(call);
        harness.server.answer(call);
        // Matches 00:01 through 00:09, so at least one second of talk has been counted and shown.
        harness.await("the talk time", () -> time.getText().toString().matches("00:0[1-9]"));
    }

    /** Runs the main looper's clock on until the service has stopped itself, then ends it. */
    private void awaitStopped() throws Exception {
        harness.await("the service stopped", () -> {
            // Each poll moves the main looper 100 ms forward, so tasks the service posted with a
            // delay get to run before stop is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(service.get()).isStoppedBySelf();
        });
        // isStoppedBySelf only records the stopSelf call; destroy then runs onDestroy as the
        // system would.
        service.destroy();
    }

    /** The floating views shown (the windows that hold the talk time). */
    private List<View> floatingViews() {
        List<View> views = new ArrayList<>();
        // Scans every view added to the window manager; only those holding call_time_ch count as
        // floating call windows.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(harness.app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.call_time_ch) != null) {
                views.add(view);
            }
        }
        return views;
    }

    /** The next start of the call service, or null. */
    private Intent startedCallService() {
        Intent intent;
        // Skips started services of other classes until it finds the call service or the queue
        // runs out; null means none was started.
        do {
            intent = shadowOf(harness.app).getNextStartedService();
        } while (intent != null && !FloatingViewService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private void phone(String state) {
        // Idles after the broadcast so that receivers have run before the test goes on.
        harness.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customerCallTalksIsHungUpByTheCalleeAndIsSaved() throws Exception {
        IPCallBean bean = harness.bean("0");
        Intent intent = new Intent(harness.app, FloatingViewService.class)
                .putExtra("MAINPHONE", bean.getMainPhone()).putExtra("CUSPHONE", bean.getCusPhone())
                .putExtra("CHANNEL", "1").putExtra("ORGCODE", "org1").putExtra("STAFFNUMBER", "S001")
                .putExtra("CUSTOMERID", "C1").putExtra("SALECOM", "sale1").putExtra("STAFFNUMBERONLY", "S001-7")
                .putExtra("GENDER", "0").putExtra("CUSNAME", "Zhao").putExtra("STAFFNAME", "Wang")
                .putExtra("RSAPUBKEY", bean.getRsaPubKey()).putExtra("REMARK", "call back");
        SdkServer.Call call = call(intent);
        ActivityController<CustomIPCallActivity> screen = screen();
        // The screen shows the customer name from the CUSNAME extra.
        assertEquals("Zhao", ((TextView) screen.get().findViewById(R.id.tv_call_name)).getText().toString());
        assertEquals("13900000002", call.otherPhone);
        assertEquals(1000, call.limitSeconds);
        // Traced from the extras: a is CUSTOMERID, d is CHANNEL, e is ORGCODE, c is SALECOM, and b
        // is the MD5 of STAFFNUMBERONLY, in that order.
        assertTrue(call.biz.endsWith("a=C1&d=1&e=org1&c=sale1&b=" + TokenUtils.encryptMD5("S001-7")));
        // "1" while the call is connected; after the hang-up it must be back to "0".
        assertEquals("1", IPCalMainUtil.getInstance().isConnectedServer());

        talk(call, screen.get().findViewById(R.id.tv_call_time));
        screen.get().findViewById(R.id.btn_call_mute).performClick();
        IpCallManager.getInstance().doSpeaker();
        // Mute is clicked on the screen and the speaker is toggled through the manager; the wait
        // ends once both reach the SDK.
        harness.await("mute and speaker", () -> UGoManager.getInstance().isMicMute() && UGoManager.getInstance().isSpeakerOn());
        harness.server.end(call, "bye");
        // The end of the call is signalled by vibration, which the test waits for before checking
        // the stop.
        harness.await("the tone", () -> shadowOf((Vibrator) harness.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        awaitStopped();
        assertTrue(screen.get().isFinishing());
        assertEquals("0", IPCalMainUtil.getInstance().isConnectedServer());

        // Waits for the first record the backend received, read as a map of fields.
        Map<String, String> record = harness.awaitRecord(1);
        assertEquals("DIAL_RESULT", record.get("type"));
        assertEquals("已接听", record.get("callState"));
        // The mark text ends with the talk time as a two-digit count of seconds.
        assertTrue(record.get("markText"), record.get("markText").matches("外呼建立成功;通话时长\\d\\d秒"));
        assertEquals("备注: call back", record.get("notes"));
        // The customer phone is sent encrypted with the bean's RSA key and only matches after the
        // harness decrypts it.
        assertEquals("13900000002", harness.decrypt(record.get("cusPhone")));
        // The start time uses colons between the date parts as well as the time parts.
        assertTrue(record.get("startTime").matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void floatingViewStandsInForTheScreenAndGoesWithTheCall() throws Exception {
        SdkServer.Call call = call(new Intent(harness.app, FloatingViewService.class).putExtra("IPCallBean", harness.bean("0")));
        ActivityController<CustomIPCallActivity> screen = screen();
        talk(call, screen.get().findViewById(R.id.tv_call_time));

        // The small button finishes the screen and leaves exactly one floating window holding the
        // talk time.
        screen.get().findViewById(R.id.btn_call_small).performClick();
        assertTrue(screen.get().isFinishing());
        assertEquals(1, floatingViews().size());
        TextView bubble = floatingViews().get(0).findViewById(R.id.call_time_ch);
        // A time of 00:02 or later shows the bubble keeps counting after the screen is gone.
        harness.await("the talk time in the bubble", () -> bubble.getText().toString().matches("00:0[2-9]"));

        // a tap opens the screen again; folded once more, the bubble goes when the call is hung up
        floatingViews().get(0).performClick();
        assertTrue(floatingViews().isEmpty());
        screen = screen();
        screen.get().onBackPressed();
        assertEquals(1, floatingViews().size());
        // A hang-up from the app ends the call at the server with endedBy "app". The bubble is
        // gone once the service has stopped.
        IpCallManager.getInstance().doHungup();
        awaitStopped();
        assertTrue(floatingViews().isEmpty());
        assertEquals("app", call.endedBy);
        assertEquals("已接听", harness.awaitRecord(1).get("callState"));
    }

    @Test
    public void theConnectToneEndsWithTheConnectRing() throws Exception {
        USDKDialManager dial = (USDKDialManager) USDKCommonManager.getManager(USDKCommonManager.DIAL_MANAGER);
        dial.playConnectRing(harness.app);
        // The connect tone starts off the test thread, but stopConnectRing clears it before
        // returning.
        harness.await("the connect tone", () -> UGoManager.getInstance().getPlaying() != null);
        dial.stopConnectRing(harness.app);
        assertNull(UGoManager.getInstance().getPlaying());
    }

    @Test
    public void phoneCallBreaksInAndTheScreenAsksWhetherToGoOn() throws Exception {
        SdkServer.Call call = call(new Intent(harness.app, FloatingViewService.class).putExtra("IPCallBean", harness.bean("0")));
        ActivityController<CustomIPCallActivity> screen = screen();
        talk(call, screen.get().findViewById(R.id.tv_call_time));

        // A ringing phone call makes the app hang up the internet call.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        harness.await("the internet call hung up", () -> "app".equals(call.endedBy));
        // the phone call takes the data link, which is back only after it
        harness.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED)));
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        // The service has stopped itself by the time the idle state has been handled.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals("已接听", harness.awaitRecord(1).get("callState"));

        // After the break-in, a DXIPCallActivity asks whether to continue the call.
        Intent asked = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(DXIPCallActivity.class.getName(), asked.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(DXIPCallActivity.class, asked).setup().get();
        dialog.findViewById(R.id.yes).performClick();
        // Continue starts the call service again for the same customer, and the backend then gets
        // a second record of type SALE_PROCESS.
        Intent again = startedCallService();
        assertEquals("13900000002", ((IPCallBean) again.getSerializableExtra("IPCallBean")).getCusPhone());
        Map<String, String> progress = harness.awaitRecord(2);
        assertEquals("SALE_PROCESS", progress.get("type"));

        // with a call running, Continue starts none; Cancel saves the progress
        FloatingViewService.isCall = true;
        dialog = Robolectric.buildActivity(DXIPCallActivity.class, asked).setup().get();
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(startedCallService());
        FloatingViewService.isCall = false;
        dialog = Robolectric.buildActivity(DXIPCallActivity.class, asked).setup().get();
        // Cancel also sends a SALE_PROCESS record, which is the third one.
        dialog.findViewById(R.id.no).performClick();
        assertEquals("SALE_PROCESS", harness.awaitRecord(3).get("type"));
    }
}
