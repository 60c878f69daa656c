/*
 * Holds one event's bottom banner ad settings. The enabled flag and click link come from the
 * "config" object, and the banner image is loaded on demand from "bottom_banner_ad.png" in the
 * android_bottom_banner_ads package.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

// This class is Bottom Banner Ads configuration file
public class BottomBannerAdsConfiguration extends EventConfiguration {
    private boolean enabled;
    private String link;

    public BottomBannerAdsConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = "android_bottom_banner_ads";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }
        JSONObject config = configuration.getJSONObject("config");
        // "enabled" is required: getBoolean throws JSONException when the key is missing or not a
        // boolean, while "link" falls back to an empty string.
        enabled = config.getBoolean("enabled");

        link = "";
        if(config.has("link")) {
            link = config.getString("link");
        }
    }

    public boolean isEnabled() { return enabled; }

    public String getLink() { return link; }

    public Bitmap getImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName,
                                                         "bottom_banner_ad.png");
        // When PackageManager finds no banner file the method returns null, so callers must handle
        // a missing image.
        if (file == null) {
            return null;
        }

        return Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }
}
