// Stand-in for the beacon SDK's application bootstrapper (SDK not available; it scans nothing). A
// sighted beacon is reported with beaconSighted(BeaconEvent). While the service is active, the event
// goes to presentBeaconEvent when the app presents events itself (presentation delegation), else its
// Action is broadcast in the app's package under the extra "com.dalronor.sdk.Action".
package com.dalronor.sdk.bootstrapper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalronor.sdk.resolver.BeaconEvent;

public class DalronorApplicationBootstrapper {

    // Messages to the service: the host application came to the foreground or went to the background.
    private static final int MESSAGE_HOST_FOREGROUND = 1;
    private static final int MESSAGE_HOST_BACKGROUND = 2;
    private static final String ACTION_PRESENT = "com.dalronor.sdk.PRESENT_ACTION";

    private final Context context;
    private final boolean presentationDelegation;
    private boolean delegating;
    private boolean serviceActive;

    private final Handler serviceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MESSAGE_HOST_FOREGROUND) {
                delegating = presentationDelegation;
            } else if (message.what == MESSAGE_HOST_BACKGROUND) {
                delegating = false;
            }
        }
    };

    public DalronorApplicationBootstrapper(Context context, boolean presentationDelegation) {
        this.context = context;
        this.presentationDelegation = presentationDelegation;
        this.delegating = presentationDelegation;
    }

    public void activateService(String apiKey) {
        serviceActive = !TextUtils.isEmpty(apiKey);
    }

    public void disableServiceCompletely(Context context) {
        serviceActive = false;
    }

    /**
     * Reports a beacon sighting, as the scanner would.
     */
    public void beaconSighted(BeaconEvent beaconEvent) {
        if (!serviceActive) {
            return;
        }
        if (delegating) {
            presentBeaconEvent(beaconEvent);
        } else if (beaconEvent.getAction() != null) {
            context.sendBroadcast(new Intent(ACTION_PRESENT).setPackage(context.getPackageName())
                    .putExtra("com.dalronor.sdk.Action", beaconEvent.getAction()));
        }
    }

    /**
     * Called for each beacon event while the app presents events itself.
     */
    public void presentBeaconEvent(BeaconEvent beaconEvent) {
    }

    public void hostApplicationInForeground() {
        sendEmptyMessage(MESSAGE_HOST_FOREGROUND);
    }

    public void hostApplicationInBackground() {
        sendEmptyMessage(MESSAGE_HOST_BACKGROUND);
        unRegisterFromPresentationDelegation();
    }

    protected void sendEmptyMessage(int what) {
        serviceHandler.sendEmptyMessage(what);
    }

    protected void unRegisterFromPresentationDelegation() {
        delegating = false;
    }
}
