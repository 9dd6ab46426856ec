/*
 * Checks that NetworkChangeReceiver reports, through the callback it is built with, whether any
 * network is connected, each time it receives a connectivity broadcast. Robolectric's shadow
 * ConnectivityManager is edited between broadcasts: first as the test environment starts it, then
 * with no networks, then with one network that has no info.
 */
package com.ts.hongmenyan.user.activity.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @Test
    public void reportsWhetherAnyNetworkIsConnected() {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> reports = new ArrayList<>();
        // reports::add keeps every boolean the receiver passes on, in order, so each broadcast
        // must add exactly one entry.
        NetworkChangeReceiver receiver = new NetworkChangeReceiver(reports::add);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        receiver.onReceive(context, intent);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing every shadow network leaves nothing connected, so the second broadcast must
        // report false.
        shadowOf(manager).clearAllNetworks();
        receiver.onReceive(context, intent);

        assertEquals(2, reports.size());
        assertEquals(true, reports.get(0));
        assertEquals(false, reports.get(1));

        // A network that drops while the broadcast is handled is still listed, but has no info.
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(7), null);
        // The network added with null info counts as not connected, so this third report is false
        // although a network is listed.
        receiver.onReceive(context, intent);
        assertEquals(3, reports.size());
        assertEquals(false, reports.get(2));
    }
}
