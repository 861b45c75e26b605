/*
 * Places a call without the SDK screen, has the server ring and answer it, hangs it up from the
 * app, then parses the uploaded report that carries hang-up info. It checks that report's call id,
 * signalling trace, answer flag, hang-up reason and ring timing. A second test lets an unanswered
 * incoming call end and checks that no such report appears. A report counts only if its recorded
 * text contains "hangupinfo"; the server's other uploads are ignored.
 */
package com.yx.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.ytx.call.manager.USDKDialManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/** The call quality report the SDK uploads (sdk/data_report) when a call ends. */
@RunWith(RobolectricTestRunner.class)
public class CallQualityReportTest {
    private CallHarness sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new CallHarness().login();
        // With the default calling UI on, a customized dial is refused with code 111, as
        // CustomizedCallTest shows, so it is switched off before any dial.
        USDKCommonManager.setDefaultCallingUIEnable(false);
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    /**
     * Waits until at least one report mentions "hangupinfo", then parses the first such report. It
     * returns null only if no report matches when the list is scanned again.
     */
    private JSONObject awaitReport() throws Exception {
        sdk.await("a call report", () -> qualityReports() > 0);
        for (String report : sdk.server.reports) {
            if (report.contains("hangupinfo")) {
                return new JSONObject(report);
            }
        }
        return null;
    }

    /**
     * Returns a count rather than a yes or no, so the unanswered-call test can assert exactly
     * zero.
     */
    private int qualityReports() {
        int count = 0;
        for (String report : sdk.server.reports) {
            count += report.contains("hangupinfo") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void endedCallIsReportedWithItsIdAnswerHangUpAndSignalling() throws Exception {
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("13900000002");
        USDKCommonManager.dialPhoneByCustomized(sdk.app, param, null);
        SdkServer.Call call = sdk.awaitCall();
        sdk.server.ring(call);
        sdk.server.answer(call);
        // The hang-up waits for engine state 3, reached after the answer, so the report is of an
        // answered call with call_answer 1.
        sdk.await("talking", () -> com.gl.softphone.UGoManager.getInstance().pub_UGoGetState() == 3);
        ((USDKDialManager) USDKCommonManager.getManager(USDKCommonManager.DIAL_MANAGER)).dialHandup();

        JSONObject report = awaitReport();
        assertEquals(call.callId, report.getJSONObject("call").getString("callid"));
        assertTrue(report.getJSONObject("call").getString("signal_trace").contains("send dial " + call.callId));
        assertEquals(1, report.getJSONObject("answerinfo").getInt("call_answer"));
        assertEquals(30, report.getJSONObject("hangupinfo").getInt("hangup_reason"));
        assertTrue(report.getJSONObject("callringinfo").has("recv_180_u2c_t"));
    }

    @Test
    public void incomingCallNeverAnsweredIsNotReported() throws Exception {
        SdkServer.Call call = sdk.server.callApp(CallHarness.PHONE, "13900000009");
        sdk.await("ringing", () -> com.gl.softphone.UGoManager.getInstance().pub_UGoGetState() == 2);
        sdk.server.end(call, "bye");
        sdk.await("idle", () -> com.gl.softphone.UGoManager.getInstance().pub_UGoGetState() == 0);
        // The pause gives any late upload time to arrive before the count is taken, because a
        // report that never comes cannot be awaited.
        Thread.sleep(300);
        sdk.await("reports settled", () -> true);
        assertEquals(0, qualityReports());
    }
}
