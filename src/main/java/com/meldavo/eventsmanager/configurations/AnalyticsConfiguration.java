/*
 * Reads the analytics key from the "config" object of the event's android_analytics package
 * configuration and exposes it through a getter, with an empty string as the fallback when the key
 * is absent.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

// This class is Analytics configuration file
public class AnalyticsConfiguration extends EventConfiguration {
    private String googleAnalyticsKey;

    public AnalyticsConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = "android_analytics";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // With no configuration the key is left untouched, so getGoogleAnalyticsKey returns null
        // until a configuration with a "config" object has been read.
        if (configuration == null) {
            return;
        }
        JSONObject config = configuration.getJSONObject("config");

        googleAnalyticsKey = "";
        if(config.has("google_analytics_key")) {
            System.out.println("config.getString(EventsManagerConstants.ANALYTICS_GOOGLE_ANALYTICS_CONFIG_KEY):" + config.getString("google_analytics_key"));
            googleAnalyticsKey = config.getString("google_analytics_key");
        }
    }

    public String getGoogleAnalyticsKey() { return googleAnalyticsKey; }
}
