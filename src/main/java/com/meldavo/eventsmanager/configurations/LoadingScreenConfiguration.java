/*
 * Holds one event's loading screen settings: the required "enabled" flag and an optional
 * "duration" from the "config" object, plus the image "loading_screen.png" decoded on demand from
 * the android_loading_screen package.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

// This class is Loading Screen configuration file
public class LoadingScreenConfiguration extends EventConfiguration {
    private boolean enabled;
    private int duration;

    public LoadingScreenConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = "android_loading_screen";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }
        JSONObject config = configuration.getJSONObject("config");
        enabled = config.getBoolean("enabled");

        // Duration is reset to 0 on every read and replaced only when the key is present; getInt
        // throws JSONException when the value cannot be read as a number.
        duration = 0;
        if (config.has("duration")) {
            duration = config.getInt("duration");
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDuration() { return duration; }

    public Bitmap getImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName,
                                                         "loading_screen.png");
        // When PackageManager finds no image the method returns null rather than throwing.
        if (file == null) {
            return null;
        }

        return Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }
}
