/*
 * Parses optional reminder and display settings for the sessions list from the
 * "android_sessions_screen" package config. For each key a default is assigned first and replaced
 * only when the key exists. The getters return the stored results.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionsScreenConfiguration extends EventConfiguration {

    private boolean reminderEnabled;
    private int reminderDuration;
    private boolean orderByTitleEnabled;
    private boolean showSubsessionsInLocation;
    private boolean showStarInList;
    private boolean showSpeakersInList;
    private boolean showDateSelector;

    public SessionsScreenConfiguration( String eventIdentifier ) {
        super(eventIdentifier);
        packageName = "android_sessions_screen";
    }

    protected void populateConfigurationValues() throws JSONException {
        // Without a configuration none of these assignments run, so the three show flags read
        // false instead of their parsed default of true.
        if( configuration != null ) {
            JSONObject config = configuration.getJSONObject("config");

            reminderEnabled = false;
            if( config.has("reminders_enabled") ) {
                reminderEnabled = config.getBoolean("reminders_enabled");
            }

            reminderDuration = 0;
            if( config.has("reminders_interval") ) {
                // The interval is read as text and then parsed. A value of "15", or the number 15
                // (which Android's getString coerces to "15"), yields 15. Text such as "15m" makes
                // Integer.parseInt throw NumberFormatException, which is not a JSONException.
                reminderDuration = Integer.parseInt(config.getString("reminders_interval"));
            }

            orderByTitleEnabled = false;
            if( config.has("sessions_ordered_by_title") ) {
                orderByTitleEnabled = config.getBoolean("sessions_ordered_by_title");
            }

            showSubsessionsInLocation = false;
            if( config.has("show_subsessions_in_locations") ) {
                showSubsessionsInLocation = config.getBoolean("show_subsessions_in_locations");
            }

            // These three display flags default to true, unlike the earlier flags.
            showStarInList = true;
            if( config.has("show_star_in_list") ) {
                showStarInList = config.getBoolean("show_star_in_list");
            }

            showDateSelector = true;
            if( config.has("show_date_selector") ) {
                showDateSelector = config.getBoolean("show_date_selector");
            }

            showSpeakersInList = true;
            if( config.has("show_speakers_in_list") ) {
                showSpeakersInList = config.getBoolean("show_speakers_in_list");
            }
        }
    }

    public boolean isReminderEnabled(){
        return reminderEnabled;
    }

    public int getReminderDuration() {
        return reminderDuration;
    }

    public boolean isOrderByTitleEnabled() {
        return orderByTitleEnabled;
    }

    public boolean isShowSubsessionsInLocationEnabled() {
        return showSubsessionsInLocation;
    }

    public boolean isShowStarInListEnabled() {
        return showStarInList;
    }

    public boolean isShowSpeakersInListEnabled() {
        return showSpeakersInList;
    }

    public boolean isShowDateSelectorEnabled() {
        return showDateSelector;
    }
}
