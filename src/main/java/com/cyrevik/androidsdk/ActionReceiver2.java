package com.cyrevik.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActionReceiver2 extends BroadcastReceiver {
    final BeaconService service;

    ActionReceiver2(BeaconService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.cyrevik.androidapp.VIEW")) {
            if (this.service.tracker != null) {
                this.service.tracker.reportConversion(intent.getStringExtra("id"), intent.getStringExtra("trigger_time"));
            }
            Intent launchIntent = this.service.buildLaunchIntent(intent.getStringExtra("url"));
            launchIntent.addFlags(268435456);
            this.service.startActivity(launchIntent);
        } else if (action.equals("android.intent.action.SCREEN_ON")) {
            this.service.scanHandler.sendEmptyMessage(2);
        }
    }
}
