/*
 * Static logging helpers. logMessage prints to standard output and appends to LogToBuffer.
 * Airbrake is set up with the package name and current event. Google Analytics screen views and
 * events go through the application's default tracker. Flurry events come from "event|target"
 * strings. When no identifier is passed, the Flurry parameters carry the current event's
 * identifier.
 */
package com.meldavo.logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.airbrake.AirbrakeNotifier;
import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.MeglinkUtils;

import java.util.HashMap;
import java.util.StringTokenizer;

public class LoggingUtils {

    /**
     * Tells whether Google Analytics logging is enabled or not.
     * Returns false if Google Analytics key is NULL/blank i.e. Google Analytics has not been configured for the event
     */
    public static boolean isGoogleAnalyticsEnabled() {
        String googleAnalyticsKey = CurrentEventConfigurationProvider.getGoogleAnalyticsKey();
        if (TextUtils.isEmpty(googleAnalyticsKey)) {
            return false;
        }
        return true;
    }

    public static void logMessage(String message, Exception e) {
        System.out.println(message);
        // Every message goes into the buffer, so the buffer holds the recent history when an
        // exception arrives.
        LogToBuffer.getInstance().log(message);

        if (e != null) {
            HashMap<String, String> airbrakeMap = new HashMap<String, String>();
            airbrakeMap.put("Message", message);
            // Reading the buffer empties it, so the history starts fresh after each exception.
            airbrakeMap.put("Log", LogToBuffer.getInstance().getStringFromLogBuffer());
            e.printStackTrace();
        }
    }

    public static void setupAirbrake(Context context) {
        AirbrakeNotifier.register(context, "YOUR_AIRBRAKE_API_KEY", ApplicationManager.getInstance(context).getEnvironment(), true);
        
        HashMap<String, String> airbrakeMap = new HashMap<String, String>();
        
        airbrakeMap.put("Application Package", context.getApplicationContext().getPackageName());
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // The event identifier is attached only when a current event is selected.
        if (currentEvent != null)
        	airbrakeMap.put("Event Identifier", currentEvent.getIdentifier());
        
        AirbrakeNotifier.setExtraData(airbrakeMap);
    }

    /**
     * Unlike the other analytics helpers, this one does not check isGoogleAnalyticsEnabled; it
     * sends whenever a default tracker exists.
     */
    public static void logEventInGA(String category, String action, String label) {

        try {
            // Logging the event in Google Analytics
            Tracker tracker = MultiEventsApplication.getInstance().getDefaultTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    public static void logViewInGA(String viewName) {
        if (!isGoogleAnalyticsEnabled()) {
            return;
        }

        try {
            // Logging the screen view in Google Analytics
            Tracker tracker = MultiEventsApplication.getInstance().getDefaultTracker();
            if (null != tracker) {
                // The screen name is set on the tracker before the hit is built, so the screen
                // view carries it.
                tracker.setScreenName(viewName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void logInAnalytics(String target) {
        // This Flurry logging runs only when a Google Analytics key is configured.
        if (!isGoogleAnalyticsEnabled()) {
            return;
        }

        try {
            // A null identifier makes the two-argument overload use the current event's
            // identifier, if there is one.
            logInAnalytics(target, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Splits "event|target" and logs the event with its target to Flurry
    public static void logInAnalytics(String meglink, String eventIdentifier) {
        
        String event = MeglinkUtils.constructMeglinkWithEventIdentifier(meglink);
        Log.e("ANALYTICS LOGGING",event);
        // StringTokenizer skips empty tokens. Example: "open|speakers" gives evt "open" and target
        // "speakers", and any token after the second is ignored. With no non-delimiter text,
        // nextToken throws NoSuchElementException, which the one-argument caller catches.
        StringTokenizer tokenizer = new StringTokenizer(event, "|");
        String evt = tokenizer.nextToken();
       
        String targetCategory = null;
        if (tokenizer.hasMoreTokens()) {
            targetCategory = tokenizer.nextToken();
        }
	
	System.out.println(String.format("ANALYTICS LOGGING - Event: %s, Parameters:%s", evt, targetCategory)); //logging for debugging purposes

        HashMap<String, String> flurryParams = new HashMap<String, String>();
        //Adding target/category:key as parameters for flurry
        if (targetCategory != null && targetCategory.length() > 0) {
            flurryParams.put("target", targetCategory);
        }
        // The same "version" parameter is added to every Flurry event.
        flurryParams.put("version", "1.0");

        //Adding event identifier to flurry
        if (eventIdentifier != null) {
            flurryParams.put("event", eventIdentifier);
        } else {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (currentEvent != null) {
                flurryParams.put("event", currentEvent.getIdentifier());
            }

        }
        //Calling flurry logEvent
        FlurryAgent.logEvent(evt, flurryParams);
	
    }
}
