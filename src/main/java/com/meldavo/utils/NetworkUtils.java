/*
 * Answers whether the active network is of a given kind and fully connected, with both public
 * checks sharing one private test.
 */
package com.meldavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Which kind of network the device is connected through. Whether it is connected at all is
 * NetworkStateManager.isConnectedToNetwork.
 */
public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {
        return isConnectedThrough(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean is3GConnected(Context context) {
        return isConnectedThrough(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Only the active network counts: with none, one still connecting, or one of another type, the
     * answer is false.
     */
    private static boolean isConnectedThrough(Context context, int type) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == type
                && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
    }
}
