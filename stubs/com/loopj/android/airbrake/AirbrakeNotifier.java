// Stand-in for the Airbrake crash notifier (com.loopj.android.airbrake.AirbrakeNotifier): accepts
// the app's calls and reports nothing.
package com.loopj.android.airbrake;

import android.content.Context;

import java.util.Map;

public class AirbrakeNotifier {

    public static void register(Context context, String apiKey, String environment, boolean flag) {
    }

    public static void setExtraData(Map<String, String> extraData) {
    }
}
