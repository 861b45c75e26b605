/*
 * Tests call audio on AudioDeviceManager, and device parameters from AudioDeviceUtil and
 * AudioDeviceParam, in a CallHarness that is not logged in. setUp clears both singletons, and
 * tearDown calls audioDeviceResume so that routing set during a test is released before the
 * harness closes. The routing test moves audio between earpiece, speaker, wired headset and
 * Bluetooth SCO, then checks the ringer's vibration and focus stream. The parameter test reads
 * values for a fixed brand and model, skips a local file that holds no saved text, then takes the
 * server's values and expects no second request.
 */
package com.yx.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Vibrator;

import com.yx.common.storage.FileHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.voiceengine.AudioDeviceManager;
import org.webrtc.voiceengine.AudioDeviceParam;
import org.webrtc.voiceengine.AudioDeviceUtil;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Call audio: routing (earpiece, speaker, wired, Bluetooth), the ringer, per-device parameters. */
@RunWith(RobolectricTestRunner.class)
public class CallAudioTest {
    private CallHarness sdk;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        sdk = new CallHarness();
        // the audio singletons start from this test's application
        ReflectionHelpers.setStaticField(AudioDeviceManager.class, "mAudioDeviceManager", null);
        AudioDeviceUtil.mSingle = null;
        audio = (AudioManager) sdk.app.getSystemService(Context.AUDIO_SERVICE);
    }

    @After
    public void tearDown() {
        AudioDeviceManager.getInstance().audioDeviceResume();
        sdk.close();
    }

    @Test
    public void callAudioGoesToEarpieceSpeakerWiredHeadsetOrBluetooth() {
        AudioDeviceManager device = AudioDeviceManager.getInstance();
        // Occupying the device for a call starts on the earpiece, with the speakerphone off until
        // the policy is asked for it.
        device.audioDeviceOccupy(AudioDeviceManager.USE_FOR_CALL);
        assertFalse(audio.isSpeakerphoneOn());
        // true turns the speaker on, and false returns to the earpiece.
        device.updateAudioRoutingPolicy(true);
        assertTrue(audio.isSpeakerphoneOn());
        device.updateAudioRoutingPolicy(false);
        assertFalse(audio.isSpeakerphoneOn());

        // Sets up every condition for Bluetooth: the connect permission, an enabled adapter, a
        // connected headset profile and SCO available off call. The wired headset is then plugged
        // in as well.
        shadowOf(sdk.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        audio.setWiredHeadsetOn(true);
        device.updateAudioRoutingPolicy(false);
        assertFalse(audio.isBluetoothScoOn());  // a wired headset comes first
        audio.setWiredHeadsetOn(false);
        // With the wired headset gone, the same call routes over SCO, and resuming the device
        // turns SCO off again.
        device.updateAudioRoutingPolicy(false);
        assertTrue(audio.isBluetoothScoOn());
        device.audioDeviceResume();
        assertFalse(audio.isBluetoothScoOn());

        Vibrator vibrator = (Vibrator) sdk.app.getSystemService(Context.VIBRATOR_SERVICE);
        // startRing(true) vibrates and requests audio focus on the ring stream; stopRing(true)
        // stops the vibration.
        device.startRing(true);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(AudioManager.STREAM_RING, shadowOf(audio).getLastAudioFocusRequest().streamType);
        device.stopRing(true);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void deviceParametersComeFromTheAssetThenTheServerOnceADay() throws Exception {
        // Mounted storage and a fixed brand and model; the callmode and speakermode of 1 asserted
        // below are the values the test expects from the packaged asset for this device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBuild.setBrand("HUAWEI");
        ShadowBuild.setModel("ALP-AL00");
        AudioDeviceParam.AudioDevConfig config = AudioDeviceParam.getInstance().getAudioDevCfg();
        // a file of that name in the shared folder that holds no saved text is not read
        String name = ReflectionHelpers.getStaticField(AudioDeviceUtil.class, "PRIVATE_KEY");
        // Writes a serialized list, not saved text, as PRIVATE_KEY plus .dat in FileHelper's base
        // dir. callmode staying 1 rather than the file's 2 shows the file was not applied.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                FileHelper.getBaseDir(sdk.app) + "/" + name + ".dat"))) {
            out.writeObject(new ArrayList<>(Arrays.asList("callmode", 2)));
        }
        AudioDeviceUtil.getInstance().setAudioDeviceParam(sdk.app);
        assertEquals(1, config.callmode);
        assertEquals(1, config.speakermode);

        // The server's entry for this model sets callmode 2 and a play rate of 16000.
        // getAudioParam fetches it off the test thread, so the same config object is polled until
        // both fields change.
        sdk.server.audioDevices.put("ALP-AL00", new JSONObject().put("callmode", 2).put("playsamplerate", 16000));
        AudioDeviceUtil.getInstance().getAudioParam(sdk.app);
        sdk.await("the server's parameters", () -> config.callmode == 2 && config.playsamplerate == 16000);
        // Each poll records the request count, asks again and sleeps 200 ms. The condition holds
        // once a call makes no request, showing that the day of the fetch is kept and a second
        // fetch on that day is skipped.
        sdk.await("the day of the fetch kept", () -> {
            int before = sdk.server.audioDeviceRequests;
            AudioDeviceUtil.getInstance().getAudioParam(sdk.app);
            Thread.sleep(200);
            return sdk.server.audioDeviceRequests == before;
        });
    }
}
