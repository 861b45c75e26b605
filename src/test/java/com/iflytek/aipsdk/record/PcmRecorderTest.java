/*
 * Checks that PcmRecorder allows one recording at a time. The first recorder receives the
 * microphone's tones for 68, while a second one started within a second reports error 20006 and
 * gets no audio. Heard collects one recorder's bytes and events.
 */
package com.iflytek.aipsdk.record;

import static org.junit.Assert.assertEquals;

import com.iflytek.aipsdk.SpeechRig;
import com.iflytek.aipsdk.util.SpeechError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Dtmf;

@RunWith(RobolectricTestRunner.class)
public class PcmRecorderTest {

    private static class Heard implements PcmRecorder.PcmRecordListener {
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final List<String> events = new CopyOnWriteArrayList<>();

        /**
         * This method is synchronized on the Heard object, so the test can read the buffer under
         * the same lock while recording continues.
         */
        public synchronized void onRecordBuffer(byte[] buffer, int offset, int size) { audio.write(buffer, offset, size); }
        public void onError(SpeechError error) { events.add("error " + error.getErrorCode()); }
        public void onRecordStarted(boolean success) { events.add("started"); }
        public void onRecordReleased() { events.add("released"); }
    }

    @Test
    public void oneRecorderAtATimeAndTheSecondWithinASecondFails() throws Exception {
        SpeechRig.feedMicrophone(Dtmf.speak("68", 16000, 120, 8000, 1, 0));
        Heard first = new Heard();
        Heard second = new Heard();
        PcmRecorder recorder = new PcmRecorder(16000, 16, 1);
        recorder.startRecording(first);
        // The second recorder starts only after the first reports started, so the first one holds
        // the microphone.
        SpeechRig.await(() -> first.events.contains("started"));
        PcmRecorder again = new PcmRecorder(16000, 16, 1);
        again.startRecording(second);
        // The test waits until all fed audio plus silence has been read, so the first buffer holds
        // both digits before decoding.
        SpeechRig.awaitMicrophoneHeard();
        SpeechRig.await(() -> second.events.contains("error 20006"));
        synchronized (first) {
            assertEquals("68", Dtmf.decode(first.audio.toByteArray(), first.audio.size(), 16000));
        }
        assertEquals(0, second.audio.size());
        recorder.stopRecord(true);
        // stopRecord(true) produces released, and the first recorder never saw an error.
        assertEquals("[started, released]", first.events.toString());
    }
}
