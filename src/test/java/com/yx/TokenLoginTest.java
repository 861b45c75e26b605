/*
 * Covers token login end to end: a login that reaches the server over TCP and fills the session,
 * and a login the server refuses because no app is registered. Callbacks land in
 * SdkHarness.Answers, which stores each result, or "failed " plus the reason, so the tests wait
 * for the list to be non-empty and then read entry 0.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yx.api.USDKCommonManager;
import com.yx.api.login.USDKLoginParam;
import com.yx.common.prefs.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenLoginTest {
    private SdkHarness sdk;
    private final SdkHarness.Answers results = new SdkHarness.Answers();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    private USDKLoginParam param(String phone, String accountId) {
        USDKLoginParam param = new USDKLoginParam();
        param.phone = phone;
        param.accountId = accountId;
        param.nickname = "Li";
        return param;
    }

    @Test
    public void tokenLoginConnectsAndLogsInOverTcp() throws Exception {
        assertFalse(USDKCommonManager.isloginUxinSDK());
        USDKCommonManager.loginUxinSDK(sdk.app, param("13800000001", "staff-1"), results);
        sdk.await("login callback", () -> !results.isEmpty());

        assertFalse(results.failed(0));
        // asked at once, while the first heartbeat is still out
        assertTrue(USDKCommonManager.isloginUxinSDK());
        // Exactly one login at the server: one token login made a single TCP login.
        assertEquals(1, sdk.server.logins);
        assertEquals("13800000001", USDKCommonManager.getCallerPhone(sdk.app));
        // The session's uid is the one the server holds for account staff-1.
        assertEquals(sdk.server.accounts.get("staff-1").uid, UserSession.getInstance().getUid(sdk.app));

        USDKCommonManager.logoutUxinSDK(sdk.app);
        assertFalse(USDKCommonManager.isloginUxinSDK());
    }

    @Test
    public void loginTheServerRefusesReachesOnFailedWithItsMessage() throws Exception {
        // With every registered app removed, the server rejects the login, and its message reaches
        // onFailed.
        sdk.server.apps.clear();
        USDKCommonManager.loginUxinSDK(sdk.app, param("13800000002", "staff-2"), results);
        sdk.await("login callback", () -> !results.isEmpty());
        assertEquals("failed app not registered", results.get(0));
        // A refused login leaves the ssid empty and opens no TCP connection at the server.
        assertEquals("", UserSession.getInstance().getSsid(sdk.app));
        assertEquals(0, sdk.server.connections.size());
    }
}
