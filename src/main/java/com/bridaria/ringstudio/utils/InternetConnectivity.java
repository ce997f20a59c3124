/*
 * Reports whether the device currently has a connected default network.
 */
package com.bridaria.ringstudio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectivity {

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which reads as
        // offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
