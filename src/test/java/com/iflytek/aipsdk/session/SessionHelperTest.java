/*
 * Checks that the ids from initSession go with the next recognition session. initSession returns
 * JSON with rc 0 and a csid, and the following session begin sends that csid and the busid to the
 * server, which keeps each request's latest parameters under keys such as ssb.
 */
package com.iflytek.aipsdk.session;

import static org.junit.Assert.assertEquals;

import com.iflytek.aipsdk.SpeechRig;
import com.iflytek.aipsdk.httpsmt.HttpsMtscylla;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionHelperTest {

    @Test
    public void theSessionIdsGoWithTheNextRecognitionSession() throws Exception {
        try (SpeechRig rig = new SpeechRig()) {
            JSONObject session = new JSONObject(new SessionHelper().initSession("busid=shop9", null));
            assertEquals(0, session.getInt("rc"));
            String csid = session.getString("csid");
            // A session is begun directly on the shared instance, and only the parameters it sends
            // are checked.
            HttpsMtscylla.getInstance().OnSCYMTSessionBeginEx("svc=iat,aue=raw,uid=u1", new int[1], null, null);
            assertEquals(csid, rig.server.lastParams.get("ssb").get("csid").getAsString());
            assertEquals("busid=shop9", rig.server.lastParams.get("ssb").get("busid").getAsString());
        }
    }
}
