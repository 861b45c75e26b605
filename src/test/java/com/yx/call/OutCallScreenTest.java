/*
 * Runs outgoing calls on the SDK's own screen. dial() has the harness dial with a
 * USDKIDialStateCallback that logs each state into dialStates. It also adds a proximity sensor to
 * the screen's sensor manager before setup() creates the activity, and returns the call once the
 * server has it. The first test follows the screen through connecting, ringing and talking, then
 * checks the connect tone, mute, speaker, dial-pad keys, the proximity wake lock and the callee's
 * hang-up. The second dials after the link was reset, then ends the call with a phone call.
 */
package com.yx.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.gl.softphone.UGoManager;
import com.yx.activity.USDKOutCallActivity;
import com.yx.api.dial.USDKIDialStateCallback;
import com.yx.network.tcp.TcpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SdkServer;

/** A call on the SDK's own screen (dialPhoneByUxinSDK -> USDKOutCallActivity). */
@RunWith(RobolectricTestRunner.class)
public class OutCallScreenTest {
    private CallHarness sdk;
    /**
     * The callback's log in arrival order, holding "connecting", "ring", "talking", "hangup
     * <reason>", "system" or "fail <code>".
     */
    private final List<String> dialStates = new CopyOnWriteArrayList<>();
    private USDKOutCallActivity screen;

    @Before
    public void setUp() throws Exception {
        // Each test logs in itself, so the second test can reset the link between login and dial.
        sdk = new CallHarness();
    }

    private SensorManager sensors() {
        return (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    private USDKIDialStateCallback callback() {
        return new USDKIDialStateCallback() {
            public void onConnecting(int reason, String text) { dialStates.add("connecting"); }
            public void onRing(int reason, String text) { dialStates.add("ring"); }
            public void onTalking(int reason, String text) { dialStates.add("talking"); }
            public void onHangUp(int reason, String text) { dialStates.add("hangup " + reason); }
            public void onSystemCall(int reason, String text) { dialStates.add("system"); }
            public void onFail(int code, String text) { dialStates.add("fail " + code); }
        };
    }

    /** Dials and opens the screen the SDK started. */
    private SdkServer.Call dial() throws Exception {
        ActivityController<USDKOutCallActivity> controller = sdk.dialOnScreen("13900000002", "Wang", callback());
        screen = controller.get();
        // The sensor is added before setup(), so it is already present when the activity is
        // created. Its maximum range of 5 is also the far reading sent later.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors()).addSensor(proximity);
        controller.setup();
        return sdk.awaitCall();
    }

    private View view(String name) {
        return CallHarness.view(screen.getWindow().getDecorView(), name);
    }

    private String text(String name) {
        return CallHarness.text(screen.getWindow().getDecorView(), name);
    }

    private void awaitState(String text) throws Exception {
        sdk.awaitStateText(screen, text);
    }

    @Test
    public void screenShowsEachStateMutesSpeaksSendsKeysAndTheCalleeHangsUp() throws Exception {
        sdk.login();
        SdkServer.Call call = dial();
        assertEquals("Wang", text("uxin_call_sdk_tv_incall_name"));
        // A tone plays while connecting, and the check after the answer shows it has stopped.
        assertTrue(UGoManager.getInstance().getPlaying() != null);  // the connect tone
        awaitState("正在接通");
        sdk.server.ring(call);
        awaitState("对方正在响铃");
        sdk.server.answer(call);
        awaitState("00:01");
        assertEquals(null, UGoManager.getInstance().getPlaying());

        view("uxin_call_sdk_layout_incall_mute").performClick();
        view("uxin_call_sdk_layout_incall_speaker").performClick();
        view("uxin_call_sdk_call_callout_dialplate_switch").performClick();
        assertEquals(View.VISIBLE, view("uxin_call_sdk_call_layout_dialplate").getVisibility());
        // Key 11 enters "#" and key 7 enters "7", so the pad shows "#7" and the server must
        // receive the same two DTMF digits.
        view("uxin_call_sdk_call_layout_dialplate_body_item_key_11").performClick();
        view("uxin_call_sdk_call_layout_dialplate_body_item_key_7").performClick();
        assertEquals("#7", text("uxin_call_sdk_call_layout_dialplate_head_dialNum"));
        AudioManager audio = (AudioManager) sdk.app.getSystemService(Context.AUDIO_SERVICE);
        // The label is built once, before the wait starts, so it holds the mute, speaker and key
        // values from that moment.
        sdk.await("mute " + UGoManager.getInstance().isMicMute() + " speaker " + audio.isSpeakerphoneOn() + " keys " + call.dtmf, () -> UGoManager.getInstance().isMicMute()
                && audio.isSpeakerphoneOn() && "#7".equals(call.dtmf.toString()));

        // held to the ear: the proximity wake lock turns the screen off
        SensorManager sensors = sensors();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)).setValues(new float[]{0})
                .setTimestamp(1).build());
        // A reading of 0 counts as near, so the proximity wake lock must be held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // taken from the ear: the screen comes back on
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)).setValues(new float[]{5})
                .setTimestamp(2).build());
        // A reading of 5, the sensor's maximum range, counts as far, so the lock must be released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        sdk.server.end(call, "bye");
        awaitState("对方挂断");
        // A second of main-looper time lets the screen's delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        // Each state arrived once and in order, and the hang-up carries cause 31 for the callee's
        // end.
        assertEquals("[connecting, ring, talking, hangup 31]", dialStates.toString());
        // Mute and speaker, both switched on during the call, must be off again once it has ended.
        sdk.await("mute and speaker off", () -> !UGoManager.getInstance().isMicMute() && !audio.isSpeakerphoneOn());
    }

    @Test
    public void dialMadeWhileTheLinkIsDownIsPlacedOnceItIsUp() throws Exception {
        sdk.login();
        // Resetting the connection right after login drops the link, so the call reaches the
        // server only once the link is up again.
        TcpManager.getInstance().resetConnection(sdk.app);
        SdkServer.Call call = dial();
        assertEquals("13900000002", call.otherPhone);
        awaitState("正在接通");
        // a phone call taken meanwhile ends the internet call
        sdk.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        // The off-hook broadcast must end the call from the app's side.
        sdk.await("hung up for the phone call", () -> "app".equals(call.endedBy));
    }
}
