/*
 * Exercises the host's session helpers against a local backend. setUp stores a token and staff
 * value in the user preferences, registers that token with the backend, and counts broadcasts on
 * AppUtil.ACTION. Tests read a cached user into static fields and clear them, log out normally and
 * as a freshman, and exit. They also set push tags from the backend, once while online and once
 * after the network returns. The API URL property is cleared after each test.
 */
package com.brasalio.isalessystem.user;

import static com.brasalio.isalessystem.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brasalio.isalessystem.App;
import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;
import com.seldavia.function.txxpluginsdk.user.TXXUserDBHelper;
import com.seldavia.function.txxpluginsdk.user.TXXUserSPManager;
import com.seldavia.function.txxpluginsdk.user.bean.TXXUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Broadcasts received on AppUtil.ACTION; each logout test expects exactly one.
     */
    private int finishBroadcasts;

    @Before
    public void signIn() throws Exception {
        backend = new BackendServer();
        System.setProperty("isales.api.url", backend.url());
        // The backend maps token tok-1 to the staff value 1_8600_123, the same pair put in
        // preferences below.
        backend.sessions.put("tok-1", "1_8600_123");
        TXXUserSPManager.getInstance(app).putToken("tok-1");
        TXXUserSPManager.getInstance(app).putStaffBuidler("1_8600_123");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishBroadcasts++;
            }
        }, new IntentFilter(AppUtil.ACTION));
    }

    @After
    public void stop() {
        backend.close();
        System.clearProperty("isales.api.url");
    }

    @Test
    public void snapshotOfTheCachedUserAndClearing() {
        TXXUser user = new TXXUser(null, "1_8600_123", "u9", true, false, "1", "1", "123", "8600", "Head office",
                "ID", "9", "2020-01-01", "3", 5, 7, "BA", "13800000000", "F", "Road 1", "Li", "li", "",
                "", "A", "", "ag", "c", "e", "E1", "b", "r", "ar", "ag2", Arrays.asList("staff"), Arrays.asList("c1"));
        // cacheUserInfo must report success so initUserInfo can read this user back.
        assertTrue(TXXUserDBHelper.getInstance(app).cacheUserInfo(user));

        // initUserInfo copies the stored token, the staff value and the cached user's fields into
        // the static fields read below.
        HostUserUtil.initUserInfo();
        assertEquals("tok-1", App.emptyText);
        assertEquals("1_8600_123", App.userKeyPrefix);
        assertEquals("Li", HostUserUtil.USER_NAME);
        assertEquals(7, HostUserUtil.USER_TOTAL_CUSTOMER_NUM);
        assertEquals(Arrays.asList("staff"), HostUserUtil.USER_ROLES);
        // The first HostUser log line holds the user snapshot; it must contain the name entry but
        // neither the phone number nor the street address.
        String logged = ShadowLog.getLogsForTag("HostUser").get(0).msg;
        assertTrue(logged, logged.contains("USER_NAME=Li;") && !logged.contains("13800000000") && !logged.contains("Road 1"));

        // After clearing, a fresh initUserInfo finds an empty token and prefix.
        HostUserUtil.clearUserInfo();
        HostUserUtil.initUserInfo();
        assertEquals("", HostUserUtil.TOKEN);
        assertEquals("", App.userKeyPrefix);
    }

    @Test
    public void logoutEndsTheSessionClosesPluginsAndOpensLogin() throws Exception {
        AppUtil.getInstance().logout();
        // Logout ends the session on the backend, seen as tok-1 leaving its sessions map.
        await(() -> !backend.sessions.containsKey("tok-1"));
        assertEquals(1, finishBroadcasts);
        // Logout then starts the login plugin's activity.
        assertEquals("com.symerio.app.login.commom.module.LoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freshmanLogoutAndExit() {
        AppUtil.getInstance().freshmanLogout();
        // Runs posted main-thread work so the broadcast and the activity start take place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finishBroadcasts);
        assertEquals("com.symerio.app.freshman.commom.ui.FreshmanLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the login plugin's code is not loaded: the class is not found, as the code handles
        AppUtil.getInstance().exitApp();
        // Exiting leaves the backend session in place.
        assertTrue(backend.sessions.containsKey("tok-1"));
    }

    @Test
    public void pushTagsComeFromTheBackendWithTheDeviceIdAsAlias() throws Exception {
        // The device id is read from the autoLogin preferences under key imei; it becomes one tag
        // and the alias.
        new TXXCommonSPUtils(app, "autoLogin").put("imei", "dev42");
        JPushUtil.getInstance().setTag();
        await(() -> ShadowLog.getLogsForTag("setJpushTag").size() > 0);
        // channel_1 and org_8600 match the first two segments of the staff value 1_8600_123.
        assertEquals("设置tag成功,tags:[dev42, channel_1, org_8600],alias:dev42",
                ShadowLog.getLogsForTag("setJpushTag").get(0).msg);
    }

    @Test
    public void pushTagsAreRetriedUntilTheDeviceIsOnline() throws Exception {
        new TXXCommonSPUtils(app, "autoLogin").put("imei", "dev42");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored below.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the tag call cannot succeed; at least two log lines, the first
        // not a success, show it is tried again.
        shadowOf(cm).setActiveNetworkInfo(null);
        JPushUtil.getInstance().setTag();
        await(() -> ShadowLog.getLogsForTag("setJpushTag").size() >= 2);
        assertFalse(ShadowLog.getLogsForTag("setJpushTag").get(0).msg.startsWith("设置tag成功"));
        // Once the network is back, a later retry must log success.
        shadowOf(cm).setActiveNetworkInfo(online);
        await(() -> ShadowLog.getLogsForTag("setJpushTag").stream().anyMatch(l -> l.msg.startsWith("设置tag成功")));
    }
}
