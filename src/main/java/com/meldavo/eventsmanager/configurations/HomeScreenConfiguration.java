/*
 * Holds the home screen's colors and shortcut menu for one event. populateConfigurationValues
 * requires "background_color", "shortcuts_background_color" and "shortcuts" in the "config"
 * object. It reads the menu version from the first shortcut element, drops that element for
 * version 2 menus, and hands the rest to MenuParser. getShortcuts then filters the parsed list
 * through PermissionsManager when the current event has menu permissions.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.menu.MenuParser;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This class is Home Screen configuration file
public class HomeScreenConfiguration extends EventConfiguration {
    private String backgroundColorString;
    private int backgroundColor;
    private String shortcutsBackgroundColorString;
    private String shortcutsForegroundColorString;
    private int shortcutsBackgroundColor;
    private int shortcutsForegroundColor;
    /**
     * The list starts empty so that it is never null before a configuration is parsed.
     */
    private ArrayList<MenuShortcutItem> shortcutsList;
    private int version;

    public HomeScreenConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        shortcutsList = new ArrayList<MenuShortcutItem>();
        packageName = "android_home_screen";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }
        JSONObject config = configuration.getJSONObject("config");

        backgroundColorString = config.getString("background_color");
        backgroundColor = Color.parseColor(backgroundColorString);

        shortcutsBackgroundColorString = config.getString("shortcuts_background_color");
        shortcutsBackgroundColor = Color.parseColor(config.getString("shortcuts_background_color"));
        // When the key is absent, the foreground string is reset to null but the int field keeps
        // its earlier value, or 0 if it was never set. A null string therefore marks that
        // getShortcutsForegroundColor does not come from this configuration.
        shortcutsForegroundColorString = null;
        if (config.has("shortcuts_foreground_color")) {
            shortcutsForegroundColorString = config.getString("shortcuts_foreground_color");
            shortcutsForegroundColor = Color.parseColor(config.getString("shortcuts_foreground_color"));
        }

        JSONArray shortcuts = config.getJSONArray("shortcuts");
        // setVersion must run before the version check because it reads element 0, which must be a
        // JSON object. An empty "shortcuts" array throws JSONException here.
        setVersion(shortcuts);
        // Version 2 menus carry the version object as the first array element
        if (version == 2) {
            shortcuts = getMenuItemsArrayWithoutVersion(shortcuts);
        }
        shortcutsList = MenuParser.parseShortcutItems(shortcuts);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundColorString() {
        return backgroundColorString;
    }

    public int getShortcutsBackgroundColor() {
        return shortcutsBackgroundColor;
    }

    public int getShortcutsForegroundColor() {
        return shortcutsForegroundColor;
    }

    public String getShortcutsBackgroundColorString() {
        return shortcutsBackgroundColorString;
    }

    public String getShortcutsForegroundColorString() {
        return shortcutsForegroundColorString;
    }

    public Bitmap getEventLogoImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName,
                                                         "home_screen.png");
        if (file == null) {
            return null;
        }

        return Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }

    /**
     * Copies every element after index 0 into a new array, so a five-element version 2 array
     * yields four menu items; the input array is not changed.
     */
    private JSONArray getMenuItemsArrayWithoutVersion(JSONArray shortcuts) throws JSONException {
        JSONArray menuItemsArrayWithoutVersion = new JSONArray();

        for(int i = 1; i < shortcuts.length(); i++) {
            menuItemsArrayWithoutVersion.put(shortcuts.get(i));
        }

        return menuItemsArrayWithoutVersion;
    }

    /**
     * Stores the version that MenuParser reads from the first element. For menus other than
     * version 2, that element is still passed on to the parser as a menu item.
     */
    private void setVersion(JSONArray shortcuts) throws JSONException {
        JSONObject menuConfigurationObject = shortcuts.getJSONObject(0);
        int version = MenuParser.getMenuShortcutsVersion(menuConfigurationObject);
        this.version = version;
    }

    /**
     * With no current event, or when that event has no menu permissions, the stored list itself is
     * returned. Otherwise PermissionsManager.getAccessibleMenuItems decides which items remain.
     */
    public ArrayList<MenuShortcutItem> getShortcuts() {
        ArrayList<MenuShortcutItem> shortcutList = shortcutsList;

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        PermissionsManager permissionsManager = PermissionsManager.getInstance(MultiEventsApplication.getAppContext());

        if (currentEvent != null) {
            boolean menuPermissionsExist = permissionsManager.menuPermissionsExistForEvent(currentEvent.getUuid());
            if (menuPermissionsExist) {
                shortcutList = permissionsManager.getAccessibleMenuItems(currentEvent, shortcutList);
            }
        }

        return shortcutList;
    }

    public int getVersion() { return version; }

}
