/*
 * Drives the synthesis utility end to end under Robolectric. startTheApp installs a built plugin
 * package as "app.policy", stores a speed preference and creates StartActivity so the engine is
 * set up. Each test then calls startPlay, naming SpeechReceiver's onSpeechResult as the callback.
 * Results are read from the receiver's shared INSTANCE, and time moves on only when play idles the
 * main looper. That is how pause, resume and cancel are checked at chosen points in the playback.
 */
package com.brasalio.isalessystem.common.utils.voicesynthesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.common.activity.StartActivity;
import com.qihoo360.replugin.RePlugin;
import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.PluginServer;

@RunWith(RobolectricTestRunner.class)
public class KDSynthesisToolsTest {

    /** The speech plugin's class that receives the result (found through the plugin's class loader). */
    public static class SpeechReceiver {
        /**
         * A single static instance that outlives each test, so startTheApp clears its result
         * first.
         */
        static final SpeechReceiver INSTANCE = new SpeechReceiver();
        String result;

        public static SpeechReceiver getInstance() {
            return INSTANCE;
        }

        public void onSpeechResult(String json) {
            result = json;
        }
    }

    @Before
    public void startTheApp() throws Exception {
        SpeechReceiver.INSTANCE.result = null;
        File plugin = new File(App.getAppContext().getFilesDir(), "policy.apk");
        try (FileOutputStream out = new FileOutputStream(plugin)) {
            out.write(PluginServer.build("app.policy", 1));
        }
        RePlugin.install(plugin.getPath());
        // This stored speed is the one the WAV length assertion relies on.
        new TXXCommonSPUtils(App.getAppContext(), "KDSynthesisParams").put("speed_preference", "100");
        // StartActivity sets the engine up (App has created the utility)
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).create();
    }

    private static void play(long millis) {
        // Moves the main looper's clock forward by the given time and runs every task due in it;
        // playback only advances through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * startPlay gets the callback method, the plugin name and the receiver class all as strings.
     */
    private static void speak(String text) {
        KDSynthesisTools.getInstance().startPlay(text, "onSpeechResult", "app.policy", SpeechReceiver.class.getName());
    }

    @Test
    public void playsTheTextWritesTheWavAndReportsToThePlugin() throws Exception {
        speak("你好世界");
        play(1000);

        assertEquals("{\"code\":0,\"msg\":\"播放完成\"}", SpeechReceiver.INSTANCE.result);
        File[] files = new File(Environment.getExternalStorageDirectory(), "txx").listFiles();
        // Exactly one file in the txx folder, so one play writes one WAV.
        assertEquals(1, files.length);
        byte[] wav = Files.readAllBytes(files[0].toPath());
        // The file must start with the RIFF header. With the 44-byte header the expected size is
        // 44 + 12800 = 12844 bytes.
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // 4 characters at speed 100 (the stored preference): 100 ms each, 16 kHz, 16 bit
        assertEquals(44 + 4 * 1600 * 2, wav.length);
    }

    @Test
    public void pauseHoldsResumeFinishesCancelStops() {
        speak("一二三四五六");
        // At the stored speed six characters take about 600 ms, so at 150 ms playback is still
        // running. Idling 5 s while paused then shows that no completion arrives.
        play(150);
        KDSynthesisTools.getInstance().pause();
        play(5000);
        assertNull(SpeechReceiver.INSTANCE.result);
        KDSynthesisTools.getInstance().resume();
        play(1000);
        assertTrue(SpeechReceiver.INSTANCE.result.contains("\"code\":0"));

        SpeechReceiver.INSTANCE.result = null;
        speak("一二三四五六");
        play(150);
        // A cancel mid-playback must report nothing at all, neither success nor error, even after
        // 5 s.
        KDSynthesisTools.getInstance().cancel();
        play(5000);
        assertNull(SpeechReceiver.INSTANCE.result);
    }

    @Test
    public void engineErrorIsReportedToThePlugin() {
        // An empty text fails in the engine. The failure reaches the receiver through the same
        // callback as a success, as JSON with a code and a message.
        speak("");
        play(100);
        assertEquals("{\"code\":20009,\"msg\":\"empty text\"}", SpeechReceiver.INSTANCE.result);
    }
}
