/*
 * Holds the enabled flag and link of an event's table banner ad from the
 * "android_table_banner_ads" package config, and decodes the banner image from that package when
 * asked.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TableBannerAdsConfiguration extends EventConfiguration{

    private boolean enabled;
    private String link;

    public TableBannerAdsConfiguration( String eventIdentifier ) {
        super(eventIdentifier);
        packageName = "android_table_banner_ads";
    }

    protected void populateConfigurationValues() throws JSONException {
        if( configuration != null ) {
            JSONObject config = configuration.getJSONObject("config");

            // Required key; a missing one throws JSONException and leaves the link unset.
            enabled = config.getBoolean("enabled");

            link = "";
            if( config.has("link") ) {
                link = config.getString("link");
            }
        }
    }

    public boolean isEnabled(){
        return enabled;
    }

    public String getLink(){
        return link;
    }

    /**
     * Decodes "table_banner_ad.png" afresh on each call, and returns null when the file lookup
     * yields null.
     */
    public Bitmap getImage(){
        File tableBannerAdFile = PackageManager.getInstance().getFile(eventIdentifier, packageName, "table_banner_ad.png");
        return tableBannerAdFile == null ? null : Utils.getDecodedBitmapFromFile(tableBannerAdFile.getAbsolutePath());
    }
}
