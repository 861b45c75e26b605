/*
 * Exercises USDKTest, a static facade over the logged-in SDK, and its alarm receiver. The server
 * listens on the port taken from the app's uxin_sdk_host string, so calls that use the app's own
 * host settings, such as the CRM lookup, reach it. The first test logs in, reads session values,
 * drops and restores the link, refreshes the token, fetches another account's token, reads a CRM
 * record and forwards a permission request. The second checks that the test alarm sets itself
 * again after firing, until it is closed.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.yx.test.USDKTest;
import com.yx.test.USDKTestReceiver;
import com.yx.test.USDKTestResultGetTokenBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.SdkProfileCalls;

@RunWith(RobolectricTestRunner.class)
public class USDKTestFacadeTest {
    private SdkHarness sdk;
    private final SdkHarness.Answers answers = new SdkHarness.Answers();

    @Before
    public void setUp() throws Exception {
        // onTheAppsPort rather than the default constructor, because getCRM uses the host from the
        // app's settings, so the server must sit on that port.
        sdk = new SdkHarness(SdkHarness.onTheAppsPort());
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    /**
     * tokenLogin already waits for the callback and settled link flags; the extra await on
     * isConnection makes the facade reads that follow see an open link.
     */
    private void login() throws Exception {
        sdk.tokenLogin("13800000001", "staff-1");
        sdk.await("the link", USDKTest::isConnection);
    }

    @Test
    public void theTestFacadeReportsAndDrivesTheSdk() throws Exception {
        login();
        assertEquals("13800000001", USDKTest.getCallerPhone(sdk.app));
        assertEquals("staff-1", USDKTest.getSPToken(sdk.app));
        // The CS address must name the server's CS port, the part of csAddress after the colon.
        assertTrue(USDKTest.getCSConnectAddr().contains("port=" + sdk.server.csAddress().split(":")[1]));
        // Only that some network type above zero is reported is checked, not which one.
        assertEquals(1, USDKTest.getNetType(sdk.app) > 0 ? 1 : 0);

        USDKTest.disTCPconnect();
        assertFalse(USDKTest.isConnection());
        USDKTest.reconnectTcp();
        sdk.await("the link again", () -> USDKTest.isConnection() && SdkHarness.linkSettled());

        // a lapsed token: the SDK registers again and logs in with the new one
        int logins = sdk.server.logins;
        USDKTest.updateToken(sdk.app);
        // Both conditions are needed: a login count above the snapshot, and the link back up.
        sdk.await("a new login", () -> sdk.server.logins > logins && USDKTest.isConnection());

        // The answer is a JSON string that the bean parses. The server's session for the returned
        // token must belong to staff-2, not to the logged-in staff-1.
        USDKTest.getToken(sdk.app, "13800000002", "staff-2", answers);
        sdk.await("the token", () -> !answers.isEmpty());
        String token = new USDKTestResultGetTokenBean((String) answers.get(0)).getToken();
        assertEquals("staff-2", sdk.server.sessions.get(token).account.accountId);

        // SdkProfileCalls.on gives this server's CRM table. The stored HTML text must come back
        // equal in the reply's data field.
        SdkProfileCalls.on(sdk.server).crm.put("13800000003", "<b>Acme</b> customer since 2019");
        // the app's setting for the CRM lookup names the stand-in on this machine
        USDKTest.getCRM(sdk.app, "13800000003", answers);
        // Answers now holds two entries: the token, then the CRM reply.
        sdk.await("the CRM record", () -> answers.size() == 2);
        assertEquals("<b>Acme</b> customer since 2019", new JSONObject((String) answers.get(1)).getString("data"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        USDKTest.requestPermission(activity, Manifest.permission.RECORD_AUDIO, 7);
        // The facade passes request code 7 through to the activity, and the shadow records it.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theTestAlarmRearmsItselfUntilClosed() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) sdk.app.getSystemService(Context.ALARM_SERVICE));
        // COUNT is static and outlives other tests, so the check compares with this snapshot plus
        // one rather than with a fixed value.
        long count = USDKTestReceiver.COUNT;
        USDKTest.startTestBrocast(sdk.app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        // the alarm goes off: counted, and the next one set
        AlarmManager alarmManager = (AlarmManager) sdk.app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first empties the schedule, so the single alarm seen after onReceive can only
        // be the one the receiver set. Delivering the saved intent by hand plays the alarm going
        // off.
        alarmManager.cancel(alarm.operation);
        assertNull(alarms.getNextScheduledAlarm());
        new USDKTestReceiver().onReceive(sdk.app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(count + 1, USDKTestReceiver.COUNT);
        assertEquals(1, alarms.getScheduledAlarms().size());

        USDKTest.closeTestBrocast(sdk.app);
        // Closing removes the alarm the receiver set, leaving none scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
