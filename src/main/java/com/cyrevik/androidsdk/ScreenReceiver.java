/*
 * Handles BeaconService.ACTION_VIEW by reporting a conversion when a tracker exists and then
 * launching the activity built for the intent's url. A screen-on broadcast posts message 2 to
 * start a scan.
 */
package com.cyrevik.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenReceiver extends BroadcastReceiver {
    final BeaconService service;

    ScreenReceiver(BeaconService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BeaconService.ACTION_VIEW)) {
            if (this.service.tracker != null) {
                this.service.tracker.reportConversion(intent.getStringExtra("id"), intent.getStringExtra("trigger_time"));
            }
            Intent launchIntent = this.service.buildLaunchIntent(intent.getStringExtra("url"));
            // Needed because startActivity is called from a Service context rather than an
            // Activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.service.startActivity(launchIntent);
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            this.service.scanHandler.sendEmptyMessage(2);
        }
    }
}
