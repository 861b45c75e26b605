/*
 * Tests the speech recognizer against the rig's servers. Digits spoken as Dtmf tones into the
 * shadowed microphone must come back as the dictation result, and a session that cannot begin must
 * reach onError with its code. The listener records every result, prefixing the final one with
 * last:, and every error code.
 */
package com.iflytek.aipsdk.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.iflytek.aipsdk.SpeechRig;
import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.aipsdk.util.SpeechError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.Dtmf;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest {
    private SpeechRig rig;
    /**
     * These lists are written from the listener callbacks while the test thread reads them.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    /**
     * With one count, whichever comes first, the last result or an error, releases the waiting
     * test.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    private final RecognizerListener listener = new RecognizerListener() {
        public void onVolumeChanged(int volume, byte[] data) { }
        public void onBeginOfSpeech() { }
        public void onEndOfSpeech() { }
        public void onResult(RecognizerResult result, boolean isLast) {
            results.add((isLast ? "last:" : "") + result.getResultString());
            if (isLast) done.countDown();
        }
        public void onError(SpeechError error) {
            errors.add(error.getErrorCode());
            done.countDown();
        }
        public void onEvent(int type, int arg1, int arg2, Bundle obj) { }
        public void onWakeUp(String result, int code) { }
    };

    @Before
    public void setUp() throws Exception {
        rig = new SpeechRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private SpeechRecognizer recognizer(String param) throws Exception {
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(RuntimeEnvironment.getApplication(), null);
        recognizer.setParameter("param", param);
        return recognizer;
    }

    @Test
    public void dictationHearsTheDigitsSpokenIntoTheMicrophone() throws Exception {
        // The tones are queued before listening starts. The rate of 16000 matches sample_rate in
        // the session parameters.
        SpeechRig.feedMicrophone(Dtmf.speak("2580", 16000, 120, 8000, 1, 0));
        SpeechRecognizer recognizer = recognizer("svc=iat,aue=raw,sample_rate=16000,uid=u1");
        assertEquals(0, recognizer.startListening(listener));
        // The recognizer is stopped only after the microphone has given all the audio plus some
        // silence, so the final digit is not cut off.
        SpeechRig.awaitMicrophoneHeard();
        recognizer.stopListening();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[]", errors.toString());
        String last = results.get(results.size() - 1);
        assertTrue(last, last.startsWith("last:{\"result\":\"2580\""));
        // The first result already starts with "2", so partial results arrive before the final
        // "2580".
        assertTrue(results.toString(), results.get(0).startsWith("{\"result\":\"2"));
    }

    /**
     * Feeds an empty buffer so the microphone gives only silence, clears earlier errors and
     * returns the first code reported. The return value of startListening is ignored because the
     * failure comes through onError.
     */
    private int firstError(SpeechRecognizer recognizer) throws Exception {
        SpeechRig.feedMicrophone(new byte[0]);
        errors.clear();
        recognizer.startListening(listener);
        SpeechRig.await(() -> !errors.isEmpty());
        return errors.get(0);
    }

    @Test
    public void aSessionThatCannotBeginReachesOnErrorWithItsCode() throws Exception {
        // The order matters. Speex is refused with 10107, a closed server gives 10202, and a
        // destroyed engine gives 10111. Each step breaks one more thing, while the later sessions
        // keep the accepted raw format.
        assertEquals(10107, firstError(recognizer("svc=iat,aue=speex,uid=u1")));
        rig.server.close();
        assertEquals(10202, firstError(recognizer("svc=iat,aue=raw,uid=u1")));
        SpeechUtility.getUtility().destroy();
        assertEquals(10111, firstError(recognizer("svc=iat,aue=raw,uid=u1")));
    }
}
