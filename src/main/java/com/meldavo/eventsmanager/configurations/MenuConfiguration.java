/*
 * Builds the event's menu sections from the "menu" array in the "android_menu" package config,
 * then prepends built-in shortcut sections depending on app-wide flags from EventsManager. Parsing
 * first reads a version from the array's first element, and MenuParser then uses that version to
 * read every section. getMenuSections is the display path: when permission data exists for the
 * current event, it narrows the parsed list through PermissionsManager.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.menu.MenuParser;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.permissions.PermissionsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuConfiguration extends EventConfiguration {

    /**
     * Starts empty so the getters return an empty list rather than null before parsing; populate
     * replaces it with MenuParser's list.
     */
    private ArrayList<MenuSection> menuSectionsList;
    private int version;

    public MenuConfiguration( String eventIdentifier ) {
        super(eventIdentifier);
        menuSectionsList = new ArrayList<MenuSection>();
        packageName = "android_menu";
    }

    protected void populateConfigurationValues() throws JSONException {
        if( configuration != null ) {
            JSONObject config = configuration.getJSONObject("config");

            JSONArray menuSections = config.getJSONArray("menu");

            // Must run before parseMenuItems, which receives the version field this call sets.
            setVersion(menuSections);

            menuSectionsList = MenuParser.parseMenuItems(version, menuSections);

            // Both inserts go to index 0, so the later one ends up first: parsed [A, B] becomes
            // [Home, A, B], then [AllEvents, Home, A, B].
            if( EventsManager.getInstance().isKMApp() ){
                addHomeMenuItem();
            }

            if( EventsManager.getInstance().isEventsListEnabled() ){
                addAllEventsMenuItem();
            }

        }
    }

    /**
     * Wraps one shortcut that links to the events list in its own section, with an empty title and
     * the same identifier as the shortcut.
     */
    private void addAllEventsMenuItem() {
        MenuShortcutItem mEventsListShortcutItem = new MenuShortcutItem("all_events_uuid", "all_events", "meglink://events",
                "standard", "icon.png", "icon.png");
        MenuSection mEventsListMenuSection = new MenuSection("all_events_uuid", "", true, true, false);
        mEventsListMenuSection.addMenuItem(mEventsListShortcutItem);
        menuSectionsList.add(0, mEventsListMenuSection);
    }

    private void addHomeMenuItem() {

        MenuShortcutItem mEventsListShortcutItem = new MenuShortcutItem("home_uuid", "home", "meglink://home_screen/collection",
                "standard", "menu_icons_home_normal.png", "menu_icons_home_normal.png");
        MenuSection mEventsListMenuSection = new MenuSection("home_uuid", "", true, true, false);
        mEventsListMenuSection.addMenuItem(mEventsListShortcutItem);
        menuSectionsList.add(0, mEventsListMenuSection);
    }

    /**
     * Reads the version from element 0 only. An empty "menu" array makes getJSONObject throw
     * JSONException before any section is parsed.
     */
    private void setVersion(JSONArray menuSections) throws JSONException {
        JSONObject all = menuSections.getJSONObject(0);
        int version = MenuParser.getMenuShortcutsVersion(all);
        this.version = version;

    }

    public ArrayList<MenuSection> getMenuSectionsList() {
        return menuSectionsList;
    }

    /**
     * Returns the unfiltered list itself when there is no current event or no permission data for
     * it; otherwise returns what getAccessibleMenuSections gives for that event.
     */
    public ArrayList<MenuSection> getMenuSections(){
        ArrayList<MenuSection> menuSections = getMenuSectionsList();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        PermissionsManager mPermissionsManager = PermissionsManager.getInstance(MultiEventsApplication.getAppContext());
        if( currentEvent != null ){
            boolean isPermissionAvailable =
                    mPermissionsManager.menuPermissionsExistForEvent(currentEvent.getUuid());
            if( isPermissionAvailable ){
                menuSections = mPermissionsManager.getAccessibleMenuSections(currentEvent, menuSections);
            }
        }
        return menuSections;
    }

    public int getVersion() {
        return version;
    }

}
