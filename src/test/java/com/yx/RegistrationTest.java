/*
 * Checks that App.onCreate registers the SDK with the app id and key from resources. It checks
 * that the server accepts calls signed with that key and refuses calls signed with another. It
 * also checks that calling registerApp again reconnects a session left from an earlier login.
 * Answers collects what each HTTP call hands to its callback.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brasalio.isalessystem.R;
import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.api.USDKCommonManager;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.prefs.UserSession;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.ugo.USDKUGOServiceImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private SdkHarness sdk;
    private final SdkHarness.Answers answers = new SdkHarness.Answers();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void appRegistersTheSdkAndItsSignedCallsAreAccepted() throws Exception {
        // App.onCreate registered the SDK with the app's settings, id and key each in its place
        assertSame(sdk.app, USDKCallClient.getInstance().getContext());
        assertEquals(sdk.app.getString(R.string.uxin_sdk_app_id), UserSession.getInstance().getAppId(sdk.app));
        assertEquals(sdk.app.getString(R.string.uxin_sdk_app_key), UserSession.getInstance().getAppKey(sdk.app));
        // Registration sets MODE_DIRECT, which differs from the MODE_DEFAULT a code login sets.
        assertEquals(UserSession.MODE_DIRECT, UserSession.getInstance().getMode());
        assertEquals(sdk.server.url(), UsdkHttpApi.getBaseUrl());
        // Registration loaded the call library and left a UGoConfig at index 0.
        assertTrue(USDKUGOServiceImpl.getInstance().getIsLoaded());
        assertTrue(UGoManager.getInstance().getConfig(0) instanceof UGoAPIParam.UGoConfig);

        UsdkHttpApi.getInstance().requestAddr(sdk.app, answers);
        JSONObject addr = new JSONObject((String) answers.get(0));
        assertEquals(0, addr.getInt("result"));
        // The address under cs_result.data.csaddr must be the server's own address.
        assertEquals(sdk.server.csAddress(), addr.getJSONObject("cs_result").getJSONObject("data").getJSONArray("csaddr").get(0));
    }

    @Test
    public void callsSignedWithAnotherKeyAreRefused() throws Exception {
        // as when id and key were handed over the other way round
        USDKCommonManager.registerApp(sdk.app, sdk.app.getString(R.string.uxin_sdk_app_key), sdk.app.getString(R.string.uxin_sdk_app_id));
        UsdkHttpApi.getInstance().requestAddr(sdk.app, answers);
        assertEquals(3, new JSONObject((String) answers.get(0)).getInt("result"));
        assertTrue(new JSONObject((String) answers.get(0)).getString("msg").contains("not registered"));
    }

    @Test
    public void aSessionKeptFromAnEarlierRunConnectsAtRegistration() throws Exception {
        sdk.tokenLogin("13800000003", "staff-3");
        // Resetting the connection drops the TCP link, so the SDK no longer counts as logged in.
        TcpManager.getInstance().resetConnection(sdk.app);
        assertFalse(USDKCommonManager.isloginUxinSDK());

        // the app starting again
        USDKCommonManager.registerApp(sdk.app, sdk.app.getString(R.string.uxin_sdk_app_id), sdk.app.getString(R.string.uxin_sdk_app_key));
        // A second TCP login shows that registering again is enough to reconnect the stored
        // session.
        sdk.await("login again", () -> sdk.server.logins == 2);
    }
}
