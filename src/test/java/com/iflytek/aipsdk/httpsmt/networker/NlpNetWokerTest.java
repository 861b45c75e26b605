/*
 * Calls nlpex against the rig's server twice. With an appid, the text comes back split into words
 * with code 0. Without one, the call is refused with 10106 and an empty result. Each callback
 * pushes "code result" into a queue that the test polls for up to ten seconds.
 */
package com.iflytek.aipsdk.httpsmt.networker;

import static org.junit.Assert.assertEquals;

import com.iflytek.aipsdk.SpeechRig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NlpNetWokerTest {

    @Test
    public void textComesBackAnalysedAndMissingParamsAreRefused() throws Exception {
        try (SpeechRig rig = new SpeechRig()) {
            BlockingQueue<String> heard = new ArrayBlockingQueue<>(2);
            // This one-slot array receives the call's status and must read 0 after the successful
            // call.
            int[] code = new int[1];
            NlpNetWoker nlp = new NlpNetWoker();
            nlp.nlpex("appid=a1,svc=nlp,url=" + rig.server.url(), "call Li Lei, now", 0, code, null,
                    (result, errorCode) -> heard.add(errorCode + " " + result));
            String reply = heard.poll(10, TimeUnit.SECONDS);
            assertEquals("0 ", reply.substring(0, 2));
            // The reply text after "0 " is JSON whose words array holds the split words.
            assertEquals("[\"call\",\"Li\",\"Lei\",\"now\"]", new JSONObject(reply.substring(2)).getJSONArray("words").toString());
            assertEquals(0, code[0]);
            nlp.nlpex("svc=nlp,url=" + rig.server.url(), "call", 0, code, null,
                    (result, errorCode) -> heard.add(errorCode + " " + result));
            // "10106 " with nothing after the space means the result was an empty string, not
            // null.
            assertEquals("10106 ", heard.poll(10, TimeUnit.SECONDS));
        }
    }
}
