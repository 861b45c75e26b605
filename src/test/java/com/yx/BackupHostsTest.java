/*
 * Tests the SDK's HTTP failover when its server stops answering. Each test points the base URL at
 * a loopback port that was bound and then closed, so calls to it are refused, and then checks
 * which backup host a call lands on, if any. The host list is static and shared, so setUp and
 * tearDown both empty it. setUp builds the harness with the app's own settings, whose environment
 * fails over.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.common.biz.PreventForceOutChecker;
import com.yx.common.net.api.UsdkHttpApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackupHostsTest {
    private SdkHarness sdk;
    private String deadHost;
    private final SdkHarness.Answers answers = new SdkHarness.Answers();

    @Before
    public void setUp() throws Exception {
        // the app's settings: its environment fails over, its backup list is the stand-in's
        sdk = new SdkHarness(SdkHarness.onTheAppsPort());
        // Port 0 lets the system pick a free loopback port. Closing the socket at the end of the
        // try leaves an address where nothing listens.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadHost = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        // the SDK's server is gone
        UsdkHttpApi.setHostList(Collections.<String>emptyList());
        UsdkHttpApi.setBaseUrl(sdk.app, deadHost);
    }

    @After
    public void tearDown() {
        UsdkHttpApi.setHostList(Collections.<String>emptyList());
        sdk.close();
    }

    @Test
    public void aCallToAHostThatIsGoneIsRetriedOnABackupHost() throws Exception {
        // The dead host comes first, so failover has to skip past it before it reaches the live
        // server.
        sdk.server.backupHosts.add(deadHost);
        sdk.server.backupHosts.add(sdk.server.url());
        UsdkHttpApi.queryAppBaseInfo(sdk.app, answers);

        assertEquals("iSales", new JSONObject((String) answers.get(0)).getJSONObject("data").getString("appname"));
        // The backup host that answered becomes the new base URL for later calls.
        assertEquals(sdk.server.url(), UsdkHttpApi.getBaseUrl());
    }

    @Test
    public void theCheckedBackupListIsTriedWhenTheListsHostIsGoneToo() throws Exception {
        sdk.server.backupHosts.add(sdk.server.url());
        // This fetches the checked backup list and stores it in UsdkHttpApi's host list. The await
        // below waits until that list is filled.
        PreventForceOutChecker.checkPreventForceOut(sdk.app, null);
        sdk.await("the backup list", () -> !UsdkHttpApi.getHostList().isEmpty());
        // With BAK_URL now dead, the call can only succeed through the host list that was stored
        // above.
        UsdkHttpApi.BAK_URL = deadHost + "sdkbak";

        UsdkHttpApi.queryAppBaseInfo(sdk.app, answers);
        assertEquals(0, new JSONObject((String) answers.get(0)).getInt("result"));
    }

    @Test
    public void withNoBackupHostAliveTheCallFails() throws Exception {
        sdk.server.backupHosts.add(deadHost);
        UsdkHttpApi.queryAppBaseInfo(sdk.app, answers);

        assertTrue(answers.failed(0));
        // After a failed call the base URL stays on the dead host.
        assertEquals(deadHost, UsdkHttpApi.getBaseUrl());
    }
}
