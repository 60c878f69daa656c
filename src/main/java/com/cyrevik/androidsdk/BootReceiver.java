package com.cyrevik.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts scanning after a reboot and on the scan alarm: starts the BeaconService with the
 * SCAN action.
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * The service is started with the SCAN action whatever broadcast arrived, so every action this
     * receiver is registered for has the same effect.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, BeaconService.class);
        i.setAction(BeaconService.ACTION_SCAN);
        context.startService(i);
    }
}
