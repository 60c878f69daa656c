// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): accepts the app's
// calls and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onEvent(String eventId) {
    }

    public static void setUserId(String userId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
