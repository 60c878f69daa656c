/*
 * Turns the "config" object of the event's "android_maps" package into typed map settings.
 * populateConfigurationValues writes each optional key over a hard-coded default into a field, and
 * the getters return those stored values without further work. Until populate runs with a non-null
 * configuration, every field holds Java's zero value, so exhibitorInfoEnabled reads false rather
 * than its parsed default of true.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Color;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsConfiguration extends EventConfiguration {

    private boolean navigationEnabled;
    private boolean favoritesEnabled;
    private boolean exhibitorInfoEnabled;
    private boolean exhibitorLogoEnabled;
    private int exhibitorInfoTitleColor;
    private int exhibitorInfoLocationColor;
    private int exhibitorLogoZoomLevel;

    public MapsConfiguration( String eventIdentifier ) {
        super(eventIdentifier);
        // Set after super(eventIdentifier) returns, so code that runs inside the base constructor
        // does not yet see this value.
        packageName = "android_maps";
    }

    /**
     * Each key follows the same pattern: assign the default, then overwrite it only when the key
     * is present. A missing key never throws, but a present key of the wrong type makes getBoolean
     * or getInt throw JSONException. A missing "config" object throws before any field is touched.
     */
    protected void populateConfigurationValues() throws JSONException {
        if( configuration != null ) {
            JSONObject config = configuration.getJSONObject("config");

            navigationEnabled = false;
            if( config.has("navigation_enabled") ) {
                navigationEnabled = config.getBoolean("navigation_enabled");
            }

            favoritesEnabled = false;
            if( config.has("favorites_enabled") ) {
                favoritesEnabled = config.getBoolean("favorites_enabled");
            }

            exhibitorLogoEnabled = false;
            if( config.has("exhibitor_logo_enabled") ) {
                exhibitorLogoEnabled = config.getBoolean("exhibitor_logo_enabled");
            }

            // Zoom level is 10 when the key is absent.
            exhibitorLogoZoomLevel = 10;
            if( config.has("exhibitor_logo_zoom_level") ) {
                exhibitorLogoZoomLevel = config.getInt("exhibitor_logo_zoom_level");
            }

            // The only flag in this method that defaults to true; it is read from the
            // "booth_info_enabled" key.
            exhibitorInfoEnabled = true;
            if( config.has("booth_info_enabled") ) {
                exhibitorInfoEnabled = config.getBoolean("booth_info_enabled");
            }

            // Color.parseColor turns a string such as "#FF0000" into a packed ARGB int, and throws
            // IllegalArgumentException, not JSONException, for text it cannot parse.
            exhibitorInfoTitleColor = Color.parseColor("#000000");
            if( config.has("booth_info_top_text_color") ) {
                exhibitorInfoTitleColor = Color.parseColor(config.getString("booth_info_top_text_color"));
            }

            exhibitorInfoLocationColor = Color.parseColor("#000000");
            if( config.has("booth_info_bottom_text_color") ) {
                exhibitorInfoLocationColor = Color.parseColor(config.getString("booth_info_bottom_text_color"));
            }
        }
    }

    public boolean isNavigationEnabled(){
        return navigationEnabled;
    }

    public boolean isFavoritesNavigationEnabled(){
        return navigationEnabled;
    }

    public boolean isFavoritesEnabled() {

        return favoritesEnabled;
    }

    public boolean isExhibitorInfoEnabled() {
        return exhibitorInfoEnabled;
    }

    public int getExhibitorInfoTitleColor() {
        return exhibitorInfoTitleColor;
    }

    public int getExhibitorInfoLocationColor() {
        return exhibitorInfoLocationColor;
    }

    public int getExhibitorLogoZoomLevel() {
        return exhibitorLogoZoomLevel;
    }

    public boolean isExhibitorLogoEnabled() {
        return exhibitorLogoEnabled;
    }
}
