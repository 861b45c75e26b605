/*
 * Checks speech synthesis against the rig's server. The spoken text must come back as tones that
 * Dtmf.decode reads from the audio written to the shadow AudioTrack, and the voice, engine type,
 * speed, volume and pitch must reach the server. The second test covers empty text and a session
 * the server refuses, including that the synthesis thread ends afterwards.
 */
package com.iflytek.aipsdk.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.aipsdk.SpeechRig;
import com.iflytek.aipsdk.util.SpeechError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Dtmf;

@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesizerTest {
    private SpeechRig rig;
    /**
     * The listener writes under played's own lock, while the test reads and resets it from the
     * test thread.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * This listener is added in setUp and removed in tearDown, so audio from one test never
     * reaches another.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener player = (track, audio, format) -> {
        synchronized (played) {
            played.write(audio, 0, audio.length);
        }
    };

    @Before
    public void setUp() throws Exception {
        rig = new SpeechRig();
        ShadowAudioTrack.addAudioDataListener(player);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(player);
        rig.close();
    }

    @Test
    public void textIsSpokenWithTheGivenVoiceSpeedVolumeAndPitch() throws Exception {
        List<Integer> inits = new CopyOnWriteArrayList<>();
        List<String> heard = new CopyOnWriteArrayList<>();
        SpeechSynthesizer synthesizer = new SpeechSynthesizer(RuntimeEnvironment.getApplication(), inits::add);
        // The init result is delivered through the main looper, so inits holds [0] only after
        // idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0]", inits.toString());
        synthesizer.setNewParams("svc=tts,aue=raw,vid=anna,type=1,uid=u1");
        synthesizer.setParameter("speed", "100");
        synthesizer.setParameter("volume", "100");
        synthesizer.setParameter("pitch", "50");
        synthesizer.setParameter("engine_type", "cloud");
        SynthesizerListener listener = new SynthesizerListener() {
            public void onSpeakBegin() { heard.add("begin"); }
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) { heard.add("" + percent); }
            public void onCompleted(SpeechError error) { heard.add("completed " + error); }
        };
        assertEquals(0, synthesizer.startSpeaking("2024", listener));
        // isSpeaking is already true right after startSpeaking returns 0, before completion.
        assertTrue(synthesizer.isSpeaking());
        SpeechRig.await(() -> heard.contains("completed null"));
        assertFalse(synthesizer.isSpeaking());
        assertEquals("begin", heard.get(0));
        // The entry just before "completed null" is progress 100.
        assertEquals("100", heard.get(heard.size() - 2));
        assertEquals("anna", rig.server.lastParams.get("ssb").get("vid").getAsString());
        assertEquals("cloud", rig.server.lastParams.get("ssb").get("engine_type").getAsString());
        // speed, volume and pitch travel together as tsp params in the form "6=100;8=100;9=50".
        // vid and engine_type go with ssb instead.
        assertEquals("6=100;8=100;9=50", rig.server.lastParams.get("tsp").get("params").getAsString());
        // At 16000 samples a second with two bytes a sample, one millisecond is 32 bytes, so four
        // digits of 80 ms each make 4 × 80 × 32 = 10240 bytes.
        byte[] audio = played.toByteArray();
        assertEquals("2024", Dtmf.decode(audio, audio.length, 16000));
        // speed 100: 60 ms of tone and 20 ms of silence a digit; volume 100: full-scale tones
        assertEquals(4 * 80 * 32, audio.length);
        // Full-scale 16-bit tones peak near 32767, so a peak above 12000 shows the volume setting
        // was applied.
        assertTrue("peak " + peak(audio), peak(audio) > 12000);

        // volume alone, without speed, is applied too
        played.reset();
        // played was reset just above, so only the second synthesizer's audio is measured.
        heard.clear();
        SpeechSynthesizer loud = new SpeechSynthesizer(RuntimeEnvironment.getApplication(), null);
        loud.setNewParams("svc=tts,aue=raw,vid=anna,type=1,uid=u1");
        loud.setParameter("volume", "100");
        loud.startSpeaking("7", listener);
        SpeechRig.await(() -> heard.contains("completed null"));
        assertTrue("peak " + peak(played.toByteArray()), peak(played.toByteArray()) > 12000);
    }

    /**
     * Reads little-endian signed 16-bit samples: the low byte is masked and the high byte keeps
     * its sign. For example, bytes 0x00 and 0x80 give -32768, and Math.abs on the promoted int
     * gives 32768. The array is walked in pairs.
     */
    private static int peak(byte[] audio) {
        int peak = 0;
        for (int i = 0; i < audio.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((audio[i] & 0xff) | (audio[i + 1] << 8))));
        }
        return peak;
    }

    /**
     * Counts live threads named MscSynthesizer, so the test can see that a refused session leaves
     * none behind.
     */
    private static long synthesisThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("MscSynthesizer")).count();
    }

    @Test
    public void emptyTextOrARefusedSessionCompletesWithTheError() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        SynthesizerListener listener = new SynthesizerListener() {
            public void onSpeakBegin() { }
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) { }
            public void onCompleted(SpeechError error) { heard.add("" + error.getErrorCode()); }
        };
        SpeechSynthesizer synthesizer = new SpeechSynthesizer(RuntimeEnvironment.getApplication(), null);
        synthesizer.setNewParams("svc=tts,aue=raw");
        synthesizer.startSpeaking("", listener);
        // Empty text completes with 20009 before startSpeaking returns, since the assertion
        // follows it directly.
        assertEquals("[20009]", heard.toString());

        // the server refuses the audio format: after its retries the session ends with that code
        long threads = synthesisThreads();
        SpeechSynthesizer refused = new SpeechSynthesizer(RuntimeEnvironment.getApplication(), null);
        refused.setNewParams("svc=tts,aue=speex-wb");
        refused.startSpeaking("2024", listener);
        // it retries 15 ms apart on the host's clock
        SpeechRig.await(() -> {
            // Each poll moves the shadow clock on by 20 ms, more than the 15 ms retry spacing, so
            // the retries are not held by the paused clock.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return heard.size() == 2;
        });
        // 20009 remains from the empty-text case, and the refused session adds 10107 after its
        // retries.
        assertEquals("[20009, 10107]", heard.toString());
        assertFalse(refused.isSpeaking());
        // The test waits until the thread count is back to the baseline taken before the refused
        // session.
        SpeechRig.await(() -> synthesisThreads() == threads);
    }
}
