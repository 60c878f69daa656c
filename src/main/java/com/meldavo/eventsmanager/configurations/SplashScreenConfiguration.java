/*
 * Holds an event's splash screen settings (an enabled flag, a link and a duration) from the
 * "android_splash_screen" package config, and loads the splash image from the same package on
 * request.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenConfiguration extends EventConfiguration {

    private boolean enabled;
    private String link;
    private int duration;

    public SplashScreenConfiguration( String eventIdentifier ) {
        super(eventIdentifier);
        packageName = "android_splash_screen";
    }

    protected void populateConfigurationValues() throws JSONException {
        if( configuration != null ) {
            JSONObject config = configuration.getJSONObject("config");

            // Required key; link and duration fall back to "" and 0 when absent.
            enabled = config.getBoolean("enabled");

            link = "";
            if( config.has("link") ) {
                link = config.getString("link");
            }

            duration = 0;
            if( config.has("duration") ) {
                duration = config.getInt("duration");
            }
        }
    }

    public boolean isEnabled(){
        return enabled;
    }

    public String getLink(){
        return link;
    }

    public int getDuration(){
        return duration;
    }

    /**
     * Looks up "splash_screen.png" in this event's package and decodes it on every call, with no
     * caching. Returns null when PackageManager returns no file, and otherwise whatever the
     * decoder returns.
     */
    public Bitmap getImage(){
        File splashScreenImageFile = PackageManager.getInstance().getFile(eventIdentifier, packageName, "splash_screen.png");
        return splashScreenImageFile == null ? null : Utils.getDecodedBitmapFromFile(splashScreenImageFile.getAbsolutePath());
    }


}
