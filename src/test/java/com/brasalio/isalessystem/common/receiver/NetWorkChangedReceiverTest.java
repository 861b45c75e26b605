/*
 * Checks the connectivity receiver the app registers by sending CONNECTIVITY_ACTION broadcasts and
 * collecting what it posts on the default EventBus. The test instance subscribes to both event
 * types for the length of each test. broadcast builds the NetworkInfo, sends it and idles the main
 * looper so delivery happens before the assertions. A connected Wi-Fi network posts a connection
 * change and then a state change with its type; a lost mobile network posts only the connection
 * change; a connected Ethernet network posts nothing.
 */
package com.brasalio.isalessystem.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.common.bean.NetWorkChange;
import com.brasalio.isalessystem.common.bean.NetWorkStateChange;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetWorkChangedReceiverTest {

    /**
     * Both subscribers append here, so the list keeps the order in which the receiver posted.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onChange(NetWorkChange e) {
        events.add(e);
    }

    @Subscribe
    public void onState(NetWorkStateChange e) {
        events.add(e);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // The default EventBus is process-wide, so unregistering stops this instance from
        // collecting events in later tests.
        EventBus.getDefault().unregister(this);
    }

    private void broadcast(NetworkInfo.DetailedState state, int type) {
        // The coarse state is CONNECTED only for a CONNECTED detailed state and DISCONNECTED for
        // anything else; the subtype is 0 and the network is marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED
                ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        App.getAppContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // Runs the queued broadcast on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appsReceiverPostsConnectAndLoss() {
        broadcast(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI);
        // The connection change comes first, then the state change.
        assertEquals(2, events.size());
        assertTrue(((NetWorkChange) events.get(0)).isConnected());
        assertEquals(ConnectivityManager.TYPE_WIFI, ((NetWorkStateChange) events.get(1)).getConnectType());

        events.clear();
        broadcast(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, events.size());
        assertFalse(((NetWorkChange) events.get(0)).isConnected());
    }

    @Test
    public void connectedNetworkOfAnotherTypePostsNothing() {
        broadcast(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET);
        assertTrue(events.isEmpty());
    }
}
