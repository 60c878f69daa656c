/*
 * Runs EventReporter.sendCapture on an AsyncTask background thread, passing the trigger and the
 * name from BeaconService.getServiceName, so the report never blocks the UI thread.
 */
package com.cyrevik.androidsdk;

import android.content.Context;
import android.os.AsyncTask;

class CaptureTask extends AsyncTask<Void, Void, Void> {
    final Context context;
    final EventReporter reporter;
    final String trigger;

    CaptureTask(EventReporter reporter, Context context, String trigger) {
        this.reporter = reporter;
        this.context = context;
        this.trigger = trigger;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        this.reporter.sendCapture(this.context, this.trigger, BeaconService.getServiceName(this.context));
        return null;
    }
}
