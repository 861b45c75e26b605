/*
 * Checks the speech-recognition helper against a SpeechRig that is built fresh for each test. One
 * test shows that a refused licence check reports false through the callback and leaves the app
 * flag unset. The other sets the flag itself and drives one dictation session from start to stop.
 * tearDown clears the static App.isXfAuthorized flag and closes the rig, so neither test's state
 * carries into the next.
 */
package com.brasalio.isalessystem.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasalio.isalessystem.App;
import com.iflytek.aipsdk.SpeechRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Dtmf;

@RunWith(RobolectricTestRunner.class)
public class XFPluginToolTest {
    private SpeechRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new SpeechRig();
    }

    @After
    public void tearDown() {
        App.isXfAuthorized = false;
        rig.close();
    }

    @Test
    public void theLicenceServerRefusesSoNothingIsAuthorized() throws Exception {
        // Capacity 1 holds the single callback result. poll waits at most 10 seconds and returns
        // null if the callback never fires, which then fails the comparison with FALSE.
        BlockingQueue<Boolean> heard = new ArrayBlockingQueue<>(1);
        XFPluginTool.xfAuthorize(RuntimeEnvironment.getApplication(), heard::add);
        assertEquals(Boolean.FALSE, heard.poll(10, TimeUnit.SECONDS));
        assertFalse(App.isXfAuthorized);
        // The rig counted exactly one licence request for the single authorize call.
        assertEquals(1, rig.licence.requests.get());
    }

    /** Behind the licence check: as the tool runs once authorized. */
    @Test
    public void dictationSendsTheMicrophoneToTheServerUntilStopped() throws Exception {
        // Skips the licence check by setting the static flag directly; tearDown resets it.
        App.isXfAuthorized = true;
        SpeechRig.feedMicrophone(Dtmf.speak("147", 16000, 120, 8000, 1, 0));
        XFPluginTool tool = XFPluginTool.getInstance();
        tool.startRecogListener("tag");
        assertTrue(tool.isStart);
        // a start while listening changes nothing: stop ends the one session
        tool.startRecogListener("tag");
        SpeechRig.awaitMicrophoneHeard();
        tool.stopListener();
        // Requests reach the server off the test thread, so the test waits until the last request
        // carries an "sse" entry before it reads the ssb and auw values.
        SpeechRig.await(() -> rig.server.lastParams.containsKey("sse"));
        assertEquals("rig", rig.server.lastParams.get("ssb").get("appid").getAsString());
        assertEquals("iat", rig.server.lastParams.get("ssb").get("svc").getAsString());
        assertEquals("4", rig.server.lastParams.get("auw").get("audioStatus").getAsString());
        // isStart clears only some time after stopListener, so the test waits for it instead of
        // asserting at once.
        SpeechRig.await(() -> !tool.isStart);
    }
}
