/*
 * Reads whether the sessions timetable is enabled, and how its locations are laid out, from the
 * "android_sessions_timetable_screen" package config.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionsTimetableScreenConfiguration extends EventConfiguration {

    private boolean locationYAxisEnabled;
    private boolean enabled;

    public SessionsTimetableScreenConfiguration( String eventIdentifier ) {
        super(eventIdentifier);
        packageName = "android_sessions_timetable_screen";
    }

    protected void populateConfigurationValues() throws JSONException {
        if( configuration != null ) {
            JSONObject config = configuration.getJSONObject("config");

            // Required key: if it is absent, JSONException is thrown before the layout flag is
            // read.
            enabled = config.getBoolean("enabled");

            // The stored flag comes from the "location_displayed_horizontally" key and is true
            // when that key is absent.
            locationYAxisEnabled = true;
            if( config.has("location_displayed_horizontally") ) {
                locationYAxisEnabled = config.getBoolean("location_displayed_horizontally");
            }
        }
    }

    public boolean isEnabled(){
        return enabled;
    }

    public boolean isLocationYAxisEnabled(){
        return locationYAxisEnabled;
    }
}
