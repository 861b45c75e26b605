/*
 * Checks that counted SDK actions and the call report are posted to the server, and that counters
 * from a refused upload are kept and sent with later ones. setUp waits for the start-up logo
 * event, then empties the EVENT_COMMON_REPORT preferences so each count starts from zero. The
 * server's reports list holds each body it received, in order. Uploads run off the test thread, so
 * each check after a trigger goes through sdk.await.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasalio.isalessystem.R;
import com.yx.api.USDKCommonManager;
import com.yx.ytx.call.event.EventReporter;
import com.yx.ytx.call.prefs.CallPrefs;
import com.yx.ytx.call.ugo.USDKUGOServiceImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private SdkHarness sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness();
        // the logo check at start counts an event of its own; these tests count theirs alone
        sdk.await("the logo check", () -> CallPrefs.getValue(sdk.app, "EVENT_COMMON_REPORT", "sdk_icon_changed", 0).equals(1));
        CallPrefs.getInstance().clearEntries(sdk.app, "EVENT_COMMON_REPORT");
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    /**
     * Parses the newest body the server got. With no reports the index is -1 and get throws, so
     * call this only after an await has seen a report.
     */
    private JSONObject lastReport() throws Exception {
        return new JSONObject(sdk.server.reports.get(sdk.server.reports.size() - 1));
    }

    @Test
    public void countedActionsAndTheCallReportReachTheServer() throws Exception {
        EventReporter.getInstance().incrementEvent(sdk.app, EventReporter.ACTION_USE_CUSTOM_UI);
        // No reportEvents call is made here, so the report awaited next is sent because of these
        // two calls; the logout is itself counted as sdk_logout.
        USDKCommonManager.logoutUxinSDK(sdk.app);
        sdk.await("the action report", () -> sdk.server.reports.size() == 1);
        JSONObject actions = lastReport();
        assertEquals(1, actions.getInt("sdk_logout"));
        assertEquals(1, actions.getInt("sdk_use_custom_ui"));
        assertEquals(sdk.app.getString(R.string.uxin_sdk_app_id), actions.getString("appid"));
        // sent counters start again from zero
        sdk.await("the counters cleared", () -> CallPrefs.getInstance().getAll(sdk.app, "EVENT_COMMON_REPORT").isEmpty());

        // The call report is a second, separate upload; only its arrival and a non-empty body are
        // checked.
        USDKUGOServiceImpl.getInstance().uploadReport();
        sdk.await("the call report", () -> sdk.server.reports.size() == 2);
        assertTrue(lastReport().length() > 0);
    }

    @Test
    public void countersRefusedByTheServerAreSentAgainWithLaterOnes() throws Exception {
        String appId = sdk.app.getString(R.string.uxin_sdk_app_id);
        // Registers the app id again with another key, so the key the SDK sends no longer matches
        // and the upload is refused.
        sdk.server.addApp(appId, "another key", "iSales");
        EventReporter.getInstance().incrementEvent(sdk.app, EventReporter.ACTION_LOGIN);
        EventReporter.getInstance().reportEvents(sdk.app);
        sdk.await("the refusal", () -> ShadowLog.getLogsForTag("EventReporter").stream()
                .anyMatch(log -> log.msg.contains("reportResult = 4")));
        assertTrue(sdk.server.reports.isEmpty());

        // With the real key back, the refused login count and the new one arrive together.
        // sdk_login is 2 in a single report, so a refusal does not clear counters.
        sdk.server.addApp(appId, sdk.app.getString(R.string.uxin_sdk_app_key), "iSales");
        EventReporter.getInstance().incrementEvent(sdk.app, EventReporter.ACTION_LOGIN);
        EventReporter.getInstance().reportEvents(sdk.app);
        sdk.await("the action report", () -> sdk.server.reports.size() == 1);
        assertEquals(2, lastReport().getInt("sdk_login"));
    }
}
