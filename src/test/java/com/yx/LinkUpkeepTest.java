/*
 * Checks how the SDK keeps its TCP link to the server after a token login. It covers the heartbeat
 * alarm, reconnecting after screen-on and network-change broadcasts, following the server's
 * requests to log in again or stop, and three ways an expired session is handled. Each test acts
 * on the server side through SdkServer: closing a connection, askLogin, kickOff, expire or
 * stopService. It then waits with sdk.await for the client to react, mostly by counting
 * server.logins. The token login in setUp is login 1.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.yx.api.USDKCommonManager;
import com.yx.api.interfaces.USDKCommonCallback;
import com.yx.common.prefs.UserSession;
import com.yx.network.tcp.TcpManager;
import com.yx.receiver.USDKHeartBeatReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LinkUpkeepTest {
    /**
     * The server looks up this client's connection by this phone number.
     */
    private static final String PHONE = "13700000007";
    private SdkHarness sdk;
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness();
        server = sdk.server;
        sdk.tokenLogin(PHONE, "staff-7");
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void heartbeatAlarmPingsAndRearms() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) sdk.app.getSystemService(Context.ALARM_SERVICE));
        // This is the alarm set up by the login. Its PendingIntent must target
        // USDKHeartBeatReceiver and fire at TcpManager.nextHeartBeatTime.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(USDKHeartBeatReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(TcpManager.nextHeartBeatTime, alarm.triggerAtTime);

        // The time is taken before firing, so only a ping sent at or after it counts as this
        // heartbeat.
        long sent = System.currentTimeMillis();
        alarm.operation.send();
        // A pong time at or after the ping time means this ping was answered.
        sdk.await("heartbeat answered", () -> TcpManager.lastPingSendTime >= sent && TcpManager.lastPongTime >= TcpManager.lastPingSendTime);
        sdk.await("next alarm", () -> alarms.peekNextScheduledAlarm() != null);
    }

    @Test
    public void screenOnAndNetworkChangeBringTheLinkBack() throws Exception {
        // Closing the connection on the server side drops the link.
        server.connectionOf(PHONE).close();
        sdk.await("link lost", () -> !TcpManager.getInstance().isConnected());
        sdk.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // linkSettled is also awaited so that the next close hits the new connection and not one
        // still being set up.
        sdk.await("login again", () -> server.logins >= 2 && server.connectionOf(PHONE) != null && SdkHarness.linkSettled());

        // The count is taken here because the first half only checks that logins reached at least
        // 2.
        int logins = server.logins;
        server.connectionOf(PHONE).close();
        sdk.await("link lost", () -> !TcpManager.getInstance().isConnected());
        sdk.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        sdk.await("login again", () -> server.logins > logins);
    }

    @Test
    public void serverAskingToLogInAgainOrStoppingIsFollowed() throws Exception {
        // askLogin on the live connection makes the client log in again over TCP.
        server.askLogin(server.connectionOf(PHONE));
        sdk.await("login with the randcode", () -> server.logins == 2 && server.connectionOf(PHONE) != null && SdkHarness.linkSettled());

        server.stopService();
        // After the server stops, the client fetches addresses again and logs in a third time.
        sdk.await("addresses fetched and login again", () -> server.logins == 3);
    }

    @Test
    public void kickedOffClearsTheSession() throws Exception {
        server.kickOff(server.connectionOf(PHONE));
        // Being kicked off clears the uid, the ssid and the logged-in flag.
        sdk.await("session cleared", () -> UserSession.getInstance().getUid(sdk.app).isEmpty());
        assertEquals("", UserSession.getInstance().getSsid(sdk.app));
        assertFalse(USDKCommonManager.isloginUxinSDK());
    }

    @Test
    public void expiredSessionIsRenewedByRegisteringAgain() throws Exception {
        String ssid = UserSession.getInstance().getSsid(sdk.app);
        server.expire(ssid);
        server.askLogin(server.connectionOf(PHONE));
        sdk.await("login with a new token", () -> server.logins == 2);
        assertNotEquals(ssid, UserSession.getInstance().getSsid(sdk.app));
        assertEquals(PHONE, server.connectionOf(PHONE).session.account.phone);
    }

    @Test
    public void expiredSessionGoesToTheHostsCallbackWhenItHasOne() throws Exception {
        // A one-element array lets the anonymous callback count calls.
        final int[] overdue = {0};
        USDKCommonManager.setUsdkAppCallback(new USDKCommonCallback() {
            @Override
            public void tokenOverdue(Context context) {
                overdue[0]++;
            }
        });
        try {
            server.expire(UserSession.getInstance().getSsid(sdk.app));
            server.askLogin(server.connectionOf(PHONE));
            sdk.await("host told", () -> overdue[0] == 1);
            // Still one login: with a host callback set, the SDK tells the host instead of
            // registering again.
            assertEquals(1, server.logins);
        } finally {
            // The callback is static, so it is cleared even if an assertion fails, or it would
            // catch expiries in other tests.
            USDKCommonManager.setUsdkAppCallback(null);
        }
    }

    @Test
    public void expiredCodeLoginSessionIsRefreshed() throws Exception {
        // MODE_DEFAULT is the mode a code login leaves. In this mode an expired ssid is refreshed,
        // and the old one disappears from the server's sessions.
        UserSession.getInstance().setMode(UserSession.MODE_DEFAULT);
        String ssid = UserSession.getInstance().getSsid(sdk.app);
        server.expire(ssid);
        server.askLogin(server.connectionOf(PHONE));
        sdk.await("login with the refreshed ssid", () -> server.logins == 2);
        assertNotEquals(ssid, UserSession.getInstance().getSsid(sdk.app));
        assertFalse(server.sessions.containsKey(ssid));
    }
}
