/*
 * Drives the SDK's TCP link through the USDKTcpProxy returned for USDKTCPSERVICE and its
 * mCommunication, which reaches the link through the core service's binder that SdkHarness sets
 * up. setUp logs a token account in, and a subclassed server collects each signal it receives into
 * a list that the test polls. The test covers a ping and its pong, a raw packet send, closing and
 * reconnecting, and reconnecting through setAc.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yx.common.prefs.UserSession;
import com.yx.network.tcp.TcpManager;
import com.yx.network.tcp.USDKCommunication;
import com.yx.network.tcp.USDKTcpProxy;
import com.yx.ytx.call.client.USDKCallClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class TcpProxyTest {
    /**
     * CopyOnWriteArrayList, because the server adds signals from its own thread while await reads
     * them from the test thread.
     */
    private final List<JSONObject> signals = new CopyOnWriteArrayList<>();
    private SdkHarness sdk;
    private USDKTcpProxy proxy;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness(new SdkServer() {
            @Override
            protected void onSignal(Connection from, JSONObject signal) {
                signals.add(signal);
            }
        });
        sdk.tokenLogin("13600000006", "staff-6");
        proxy = (USDKTcpProxy) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE);
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void callsReachTheLinkThroughTheCoreServiceBinder() throws Exception {
        USDKCommunication core = proxy.mCommunication;
        assertTrue(proxy.isConnecting());
        assertTrue(core.isTCPConnection());
        // Right after login the link is up and no message is queued, so getYxMessage(false) gives
        // null.
        assertNull(core.getYxMessage(false));

        // Both timestamps must be at or after this time, so a pong answering an earlier heartbeat
        // cannot satisfy the await.
        long sent = System.currentTimeMillis();
        core.sendPingPack();
        sdk.await("pong", () -> TcpManager.lastPingSendTime >= sent && TcpManager.lastPongTime >= TcpManager.lastPingSendTime);
        assertTrue(core.getPingTime() >= 0);

        // A hand-built header and body, whose lengths sendPack takes separately; the server reads
        // the body as a signal, and its key 5 comes back in the first signal.
        byte[] head = "{\"type\":10,\"op\":0,\"sn\":1,\"enc\":0}".getBytes(StandardCharsets.UTF_8);
        byte[] body = "{\"cmd\":\"dtmf\",\"key\":\"5\"}".getBytes(StandardCharsets.UTF_8);
        assertEquals(1, core.sendPack(head, body, head.length, body.length));
        sdk.await("signal", () -> !signals.isEmpty());
        assertEquals("5", signals.get(0).getString("key"));

        proxy.closeTcpConnect();
        assertFalse(proxy.isConnecting());
        proxy.reconnectTcp();
        // setUp's login plus the reconnect make two logins at the server; linkSettled also waits
        // out the attempt's connecting flags.
        sdk.await("reconnected", () -> sdk.server.logins >= 2 && proxy.isConnecting() && SdkHarness.linkSettled());
        // Snapshot, so the last await needs a login beyond the reconnect's.
        int logins = sdk.server.logins;

        core.disTCPconnect();
        // After disTCPconnect, setAc with the session's ssid and uid opens the link again, and the
        // server counts one more login.
        core.setAc(UserSession.getInstance().getSsid(sdk.app), UserSession.getInstance().getUid(sdk.app));
        sdk.await("connected by setAc", () -> sdk.server.logins > logins);
    }
}
