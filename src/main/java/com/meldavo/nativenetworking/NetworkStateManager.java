/*
 * Keeps the last known connectivity state and announces changes. Callers pass a connectivity
 * intent to updateNetworkState, which reads the active network, records the previous and new
 * state, and sends an app broadcast only when they differ. Other code reads the cached state
 * through the getters.
 */
package com.meldavo.nativenetworking;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateManager {

    public static final String BROADCAST_NETWORK_STATE_CHANGED = "BROADCAST_NETWORK_STATE_CHANGED";
    public static final String BROADCAST_PARAM_CURRENT_NETWORK_STATE = "BROADCAST_PARAM_CURRENT_NETWORK_STATE";
    public static final String BROADCAST_PARAM_PREVIOUS_NETWORK_STATE = "BROADCAST_PARAM_PREVIOUS_NETWORK_STATE";

    /**
     * Created lazily on the first getInstance call, without locking.
     */
    static NetworkStateManager sharedInstance = null;

    /**
     * Starts as Unknown, so the first update always differs from it and is broadcast.
     */
    private  NetworkState      currentNetworkState = NetworkState.Unknown;
    private NetworkState       previousNetworkState = NetworkState.Unknown;

    public static NetworkStateManager getInstance () {

        if (sharedInstance == null) {
            sharedInstance = new NetworkStateManager();
        }

        return sharedInstance;
    }

    /**
     * Only a connected active network counts as Online. Every other case ends as Offline, with or
     * without the no-connectivity extra, so this returns Online or Offline and never Unknown.
     */
    public NetworkState updateNetworkState(Intent connectivityActionIntent, Context context) {
        previousNetworkState = currentNetworkState;

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
            currentNetworkState = NetworkState.Online;
        } else {
            if (connectivityActionIntent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                currentNetworkState = NetworkState.Offline;
            } else {
                currentNetworkState = NetworkState.Offline;
            }
        }

        // Repeated updates with the same result send nothing.
        if (currentNetworkState != previousNetworkState) {

            Intent networkStateChangedBroadcast = new Intent(BROADCAST_NETWORK_STATE_CHANGED);
            networkStateChangedBroadcast.putExtra(BROADCAST_PARAM_PREVIOUS_NETWORK_STATE, previousNetworkState);
            networkStateChangedBroadcast.putExtra(BROADCAST_PARAM_CURRENT_NETWORK_STATE, currentNetworkState);

            context.sendBroadcast(networkStateChangedBroadcast);
        }

        return currentNetworkState;
    }

    public NetworkState getCurrentNetworkState() {
        return  currentNetworkState;
    }

    public NetworkState getPreviousNetworkState() {
        return previousNetworkState;
    }

    /**
     * Queries the system directly and leaves the cached states untouched.
     */
    public boolean isConnectedToNetwork (Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    public enum NetworkState {
        Unknown,
        Online,
        Offline,
    }
}
