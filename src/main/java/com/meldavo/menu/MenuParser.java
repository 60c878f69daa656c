/*
 * Turns menu JSON into MenuSection and MenuShortcutItem objects for the menu list. parseMenuItems
 * walks the sections array. Any object with an "expandable" key becomes a section with its own
 * items, and every other object becomes a single item in a hidden section. Section and item titles
 * share one lookup that tries language-specific keys, then a plain title, then a database title
 * for the item's location. getMenuShortcutsVersion supplies the version that decides whether an
 * empty "more" section is kept.
 */
package com.meldavo.menu;

import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.DataConfiguration;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuParser {

    public static ArrayList<MenuSection> parseMenuItems(int version, JSONArray sections) throws JSONException {
        ArrayList<MenuSection> menuSectionsList = new ArrayList<>();
        // The loop starts at index 1, so the first element of the array is not parsed here.
        for (int i = 1; i < sections.length(); i++) {

            JSONObject menuSectionObject = sections.getJSONObject(i);

            boolean menuItemIsSection = false;
            // Presence of the "expandable" key alone marks a section, whatever its value.
            if (menuSectionObject != null && menuSectionObject.has("expandable")) {
                menuItemIsSection = true;
            }

            if (menuItemIsSection) {

                boolean displaySection = true;
                MenuSection menuSection = getMenuSection(menuSectionObject);

                // A section without an items array is still kept, with no items.
                if (menuSectionObject.has("items")) {
                    JSONArray menuItemsArray = menuSectionObject.getJSONArray("items");

                    ArrayList<MenuShortcutItem> menuShortcutItems = getMenuShortcutItems(menuItemsArray);

                    menuSection.addItems(menuShortcutItems);

                    // An empty "more" section is hidden in version 2 menus
                    if (menuSection.getTitle().equalsIgnoreCase("more") && version == 2 && menuShortcutItems.size() == 0) {
                        displaySection = false;
                    }
                }

                if (displaySection) {
                    menuSectionsList.add(menuSection);
                }
            } else {
                // If menu doesn't contain sections, create hidden one

                MenuSection menuSection = new MenuSection("123", "", true, true, false);
                // With header_visible false and an empty title, MenuAdapter shows no header for
                // this section, and each such item gets a section of its own.
                ArrayList<MenuShortcutItem> menuShortcutItems = new ArrayList<>();
                MenuShortcutItem shortcutItem = getMenuShortcutItem(menuSectionObject);

                menuShortcutItems.add(shortcutItem);
                menuSection.addItems(menuShortcutItems);

                menuSectionsList.add(menuSection);

            }

        }
        return menuSectionsList;
    }

    public static ArrayList<MenuShortcutItem> parseShortcutItems(JSONArray menuItemsArray) throws JSONException {
        // Same item parsing as inside sections, for arrays that hold only items.
        ArrayList<MenuShortcutItem> menuShortcutItems = getMenuShortcutItems(menuItemsArray);
        return menuShortcutItems;
    }

    private static MenuSection getMenuSection(final JSONObject menuSectionObject) throws JSONException {
        String menuSectionUuid = null;
        // Every key here is optional: uuid defaults to null, while expandable, expanded and
        // header_visible default to true.
        if (menuSectionObject.has("uuid"))
            menuSectionUuid = menuSectionObject.getString("uuid");

        String menuSectionTitle = getMenuSectionOrMenuShortcutItemTitle(menuSectionObject);

        boolean menuSectionExpandable = true;
        if (menuSectionObject.has("expandable"))
            menuSectionExpandable = menuSectionObject.getBoolean("expandable");

        boolean menuSectionExpanded = true;
        if (menuSectionObject.has("expanded"))
            menuSectionExpanded = menuSectionObject.getBoolean("expanded");

        boolean menuSectionVisible = true;
        if (menuSectionObject.has("header_visible"))
            menuSectionVisible = menuSectionObject.getBoolean("header_visible");

        final MenuSection menuSection = new MenuSection(
                menuSectionUuid,
                menuSectionTitle,
                menuSectionExpandable,
                menuSectionExpanded,
                menuSectionVisible);
        return menuSection;
    }

    private static ArrayList<MenuShortcutItem> getMenuShortcutItems(JSONArray menuItemsArray) throws JSONException {
        ArrayList<MenuShortcutItem> menuItemsList = new ArrayList<>();
        for (int j = 0; j < menuItemsArray.length(); j++) {
            JSONObject menuItemObject = menuItemsArray.getJSONObject(j);
            MenuShortcutItem menuItem = getMenuShortcutItem(menuItemObject);
            menuItemsList.add(menuItem);
        }
        return menuItemsList;
    }

    private static MenuShortcutItem getMenuShortcutItem(final JSONObject menuItemObject) throws JSONException {
        String menuItemUuid = null;
        if (menuItemObject.has("uuid"))
            menuItemUuid = menuItemObject.getString("uuid");
        String menuItemTitle = getMenuSectionOrMenuShortcutItemTitle(menuItemObject);
        // These four keys are required. getString throws JSONException when one is missing, which
        // stops the whole parse.
        String menuItemLocation = menuItemObject.getString("location");
        String menuItemStyle = menuItemObject.getString("style");
        String menuItemNormalImageFilename = menuItemObject.getString("image_normal");
        String menuItemHighlightedImageFilename = menuItemObject.getString("image_highlighted");

        final MenuShortcutItem menuItem = new MenuShortcutItem(
                menuItemUuid,
                menuItemTitle,
                menuItemLocation,
                menuItemStyle,
                menuItemNormalImageFilename,
                menuItemHighlightedImageFilename
        );
        return menuItem;
    }

    private static String getMenuSectionOrMenuShortcutItemTitle(final JSONObject menuItemObject) throws JSONException {
        String title = null;

        // Title in device language
        if (TextUtils.isEmpty(title)) {
            // Keys are built as "title_" plus a language code, so a device language of "de" looks
            // up "title_de".
            final String deviceDefaultLanguage = Utils.getDeviceDefaultLanguage();
            String parseTitle = "title".concat("_").concat(deviceDefaultLanguage);
            if (menuItemObject.has(parseTitle)) {
                title = menuItemObject.getString(parseTitle);
            }
        }

        // Title in default language
        if (TextUtils.isEmpty(title)) {
            final String defaultLanguage = CurrentEventConfigurationProvider.getDefaultLanguageId();
            if (defaultLanguage != null) {
                String parseTitle = "title".concat("_").concat(defaultLanguage);
                if (menuItemObject.has(parseTitle)) {
                    title = menuItemObject.getString(parseTitle);
                }
            }
        }

        // Title in the default language of the current event's data configuration
        if (TextUtils.isEmpty(title)) {
            Event event = EventsManager.getInstance().getCurrentEvent();
            if (event != null) {
                // Takes the default language from the data configuration stored under
                // "android_data" for the current event.
                DataConfiguration dataConfiguration = (DataConfiguration) event.getConfiguration("android_data");
                String defaultLanguage = dataConfiguration.getDefaultLanguage();
                String parseTitle = "title".concat("_").concat(defaultLanguage);
                if (menuItemObject.has(parseTitle)) {
                    title = menuItemObject.getString(parseTitle);
                }
            }
        }

        // Title general (may or may not be existing)
        if (TextUtils.isEmpty(title)) {
            String parseTitle = "title";
            if (menuItemObject.has(parseTitle)) {
                title = menuItemObject.getString(parseTitle);
            }
        }

        // Fallback: look up the title for the item's location in the database
        if (TextUtils.isEmpty(title)) {
            // location is read with getString here as well, so an object with neither a usable
            // title nor a location throws.
            String meglink = menuItemObject.getString("location");
            title = DatabaseUtils.getTitleForMenuItemWithMeglink(MultiEventsApplication.getAppContext(), meglink);
        }

        return title;
    }

    public static int getMenuShortcutsVersion(final JSONObject menuConfigurationObject) throws JSONException {
        // Returns 0 when the configuration object or its version key is absent, so only an
        // explicit version 2 hides an empty "more" section.
        int version = 0;
        if (menuConfigurationObject.has("configuration")) {
            JSONObject configuration = menuConfigurationObject.getJSONObject("configuration");
            if (configuration.has("version")) {
                version = configuration.getInt("version");
            }
        }
        return version;
    }
}
