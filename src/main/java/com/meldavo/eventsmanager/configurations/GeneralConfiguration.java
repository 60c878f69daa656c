/*
 * Holds an event's general appearance and feature settings: display name, colors, feature flags,
 * favorites tab order and networking switches, all read from the "config" object, plus the event
 * icon loaded from "icon.png" in the android_general package. populateConfigurationValues resets
 * each value to a built-in default before applying its key when present, so an omitted key gives
 * the default rather than a stale value. The favorites tab order is the exception and keeps its
 * previous array. Colors go through Color.parseColor, so a malformed color string throws
 * IllegalArgumentException and stops the read part-way.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

// This class is General configuration file
public class GeneralConfiguration extends EventConfiguration {
    private String displayName;
    private boolean deleteMyFavoritesEnabled;
    private int primaryColor;
    private String primaryColorString;
    private int secondaryColor;
    private int fontColor;
    private int backgroundColor;
    private boolean actionBarIconEnabled;
    private boolean favoritesFilterEnabled;
    private String[] favoritesListTabsOrderArray;
    private boolean exhibitorsLocationFilterEnabled;
    private boolean rssImagesEnabled;
    private boolean documentsListIconsEnabled;
    private boolean searchInDescriptionsEnabled;
    private boolean isNetworkingMeetingsEnabled;
    private boolean isNetworkingMessagesEnabled;

    private String serokiUrl;
    private boolean ngnMyplanSyncEnabled;

    public GeneralConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        // This is the default favorites tab order, used until a configuration supplies
        // "favorites_list_tab_order".
        favoritesListTabsOrderArray = new String[] {"BOOTH", "SESSION", "DOCUMENT", "PRODUCT", "PERSON", "BRAND", "ATTENDEES"};
        packageName = "android_general";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }
        JSONObject config = configuration.getJSONObject("config");

        displayName = "";
        if(config.has("display_name")) {
            displayName = config.getString("display_name");
        }

        deleteMyFavoritesEnabled = false;
        // Several JSON keys differ from their field names: for example,
        // "favorites_notes_deletion_enabled" sets deleteMyFavoritesEnabled and
        // "news_list_icons_enabled" sets rssImagesEnabled.
        if (config.has("favorites_notes_deletion_enabled")) {
            deleteMyFavoritesEnabled = config.getBoolean("favorites_notes_deletion_enabled");
        }

        actionBarIconEnabled = false;
        if (config.has("action_bar_icon_enabled")) {
            actionBarIconEnabled = config.getBoolean("action_bar_icon_enabled");
        }

        documentsListIconsEnabled = true;
        if (config.has("documents_list_icons_enabled")) {
            documentsListIconsEnabled = config.getBoolean("documents_list_icons_enabled");
        }

        searchInDescriptionsEnabled = true;
        if (config.has("search_in_description_enabled")) {
            searchInDescriptionsEnabled = config.getBoolean("search_in_description_enabled");
        }

        rssImagesEnabled = true;
        if (config.has("news_list_icons_enabled")) {
            rssImagesEnabled = config.getBoolean("news_list_icons_enabled");
        }

        ngnMyplanSyncEnabled = false;
        if (config.has("ngn_sync_enabled")) {
            ngnMyplanSyncEnabled = config.getBoolean("ngn_sync_enabled");
        }

        serokiUrl = "";
        if(config.has("seroki_link")) {
            serokiUrl = config.getString("seroki_link");
        }

        // The string and int forms of the primary color are set together from the same value, so
        // "#0074c8" yields both that text and its parsed ARGB int.
        primaryColorString = "#0074c8";
        primaryColor = Color.parseColor("#0074c8");
        if (config.has("primary_event_color")) {
            primaryColorString = config.getString("primary_event_color");
            primaryColor = Color.parseColor(config.getString("primary_event_color"));
        }

        // The secondary, font and background colors are kept only as parsed ints; no string copy
        // is stored.
        secondaryColor = Color.parseColor("#f6ce3c");
        if (config.has("secondary_event_color")) {
            secondaryColor = Color.parseColor(config.getString("secondary_event_color"));
        }

        fontColor = Color.parseColor("#ffffff");
        if (config.has("default_font_color")) {
            fontColor = Color.parseColor(config.getString("default_font_color"));
        }

        backgroundColor = Color.parseColor("#ffffff");
        if (config.has("default_background_color")) {
            backgroundColor = Color.parseColor(config.getString("default_background_color"));
        }

        favoritesFilterEnabled = false;
        if (config.has("favorites_filter_enabled")) {
            favoritesFilterEnabled = config.getBoolean("favorites_filter_enabled");
        }
        // This uses this class's toSegmentsArray, which upper-cases the input, so "booth,
        // session_related" becomes {"BOOTH", "SESSION_RELATED"}.
        if (config.has("favorites_list_tab_order")) {
            favoritesListTabsOrderArray = toSegmentsArray(config.getString("favorites_list_tab_order"));
        }

        exhibitorsLocationFilterEnabled = false;
        if (config.has("location_filter_enabled")) {
            exhibitorsLocationFilterEnabled = config.getBoolean("location_filter_enabled");
        }

        // Networking meetings and messages default to on and are turned off only by an explicit
        // false.
        isNetworkingMeetingsEnabled = true;
        if (config.has("meetings_enabled")) {
            isNetworkingMeetingsEnabled = config.getBoolean("meetings_enabled");
        }

        isNetworkingMessagesEnabled = true;
        if (config.has("messaging_enabled")) {
            isNetworkingMessagesEnabled = config.getBoolean("messaging_enabled");
        }
    }

    /**
     * Rewrites any "session_related" entry, in any letter case, to "SESSION" in the stored array
     * itself before returning it. {"BOOTH", "SESSION_RELATED"} is returned as {"BOOTH",
     * "SESSION"}, and later calls see the rewritten array.
     */
    public String[] getFavoritesListTabsOrderArray() {
        for (int i = 0; i < favoritesListTabsOrderArray.length; i++) {
            if (favoritesListTabsOrderArray[i].equalsIgnoreCase("session_related")) {
                favoritesListTabsOrderArray[i] = "SESSION";
            }
        }

        return favoritesListTabsOrderArray;
    }

    /**
     * Decodes "icon.png" from the event's android_general package and returns null when
     * PackageManager finds no file.
     */
    public Bitmap getEventIcon() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName,
                                                         "icon.png");
        if (file == null) {
            return null;
        }

        return Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }

    /**
     * Uses the same lookup as getEventIcon but returns the absolute path instead of decoding the
     * image.
     */
    public String getEventIconFilePath() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName,
                                                         "icon.png");
        if (file == null) {
            return null;
        }

        return file.getAbsolutePath();
    }

    public boolean isDeleteMyFavoritesEnabled() {
        return deleteMyFavoritesEnabled;
    }

    public boolean isDocumentsListIconsEnabled() { return documentsListIconsEnabled; }

    public boolean isSearchInDescriptionsEnabled() { return searchInDescriptionsEnabled; }

    public boolean isRssImagesEnabled() { return rssImagesEnabled; }

    public boolean isNgnMyplanSyncEnabled() {
        return ngnMyplanSyncEnabled;
    }

    public String getSerokiUrl() { return serokiUrl; }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public String getPrimaryColorString() {
        return primaryColorString;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isActionBarIconEnabled() {
        return actionBarIconEnabled;
    }

    public boolean isFavoritesFilterEnabled() { return favoritesFilterEnabled; }

    public boolean isExhibitorLocationFilterEnabled() { return exhibitorsLocationFilterEnabled; }

    public String getDisplayName() { return displayName; }

    /**
     * Unlike the DetailScreensConfiguration version, this upper-cases the input before removing
     * spaces and splitting on commas, so "Booth,Session" gives {"BOOTH", "SESSION"}. String.split
     * drops trailing empty entries.
     */
    static String[] toSegmentsArray(String input) {
        return input.toUpperCase().replaceAll(" ", "").split(",");
    }

    public boolean isNetworkingMeetingsEnabled() { return isNetworkingMeetingsEnabled; }

    public boolean isNetworkingMessagesEnabled() { return isNetworkingMessagesEnabled; }
}
