/*
 * Reports whether an event's welcome video is enabled, from the "android_welcome_video" package
 * config, and finds the video file in that package.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeVideoConfiguration extends EventConfiguration {

    private boolean enabled;

    public WelcomeVideoConfiguration( String eventIdentifier ) {
        super(eventIdentifier);
        packageName = "android_welcome_video";
    }

    protected void populateConfigurationValues() throws JSONException {
        if( configuration != null ) {
            JSONObject config = configuration.getJSONObject("config");

            // Required key; a missing one throws JSONException.
            enabled = config.getBoolean("enabled");
        }
    }

    public boolean isEnabled(){
        return enabled;
    }

    /**
     * Returns the path of "welcome_video.mp4" as getPath gives it, not resolved to an absolute
     * path, or null when the lookup finds no file.
     */
    public String getFilePath(){
        File videoFile = PackageManager.getInstance().getFile(eventIdentifier, packageName, "welcome_video.mp4");
        return videoFile == null ? null : videoFile.getPath();
    }

}
