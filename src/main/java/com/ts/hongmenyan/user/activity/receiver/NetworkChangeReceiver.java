/*
 * Turns connectivity broadcasts into a single connected or not-connected value for the listener
 * given at construction. On Lollipop and later it scans every network the ConnectivityManager
 * reports and stops at the first one in the CONNECTED state. On older versions it checks only the
 * wifi and mobile network info. A null listener makes every broadcast a no-op.
 */
package com.ts.hongmenyan.user.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkChangeReceiver extends BroadcastReceiver{
    private NetworkChangeListener listener;

    public NetworkChangeReceiver(NetworkChangeListener listener){
        this.listener = listener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // getAllNetworks exists only from API 21, which is why older versions take the type-based
        // branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isConnected = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                // getNetworkInfo can return null for a network that has gone away between the two
                // calls, so such a network counts as not connected.
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    isConnected = true;
                    break;
                }
            }
            if(null!=listener)
                listener.onNetworkChanged(isConnected);
        }else{
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A device without the radio has no info for its type, which counts as not connected.
            boolean wifiConnected = wifiInfo != null && wifiInfo.isConnected();
            boolean mobileConnected = mobileInfo != null && mobileInfo.isConnected();
            // The three clauses together equal wifiConnected || mobileConnected. For example, wifi
            // up and mobile down matches the second clause and reports true; only both down
            // reports false.
            if (  (wifiConnected && mobileConnected)
                    || (wifiConnected && !mobileConnected)
                    || (!wifiConnected && mobileConnected) ) {
                if(null != listener)
                    listener.onNetworkChanged(true);
            }
            else {
                if(null != listener)
                    listener.onNetworkChanged(false);
            }
        }
    }

    public interface NetworkChangeListener{
        void onNetworkChanged(boolean isConnected);
    }
}
