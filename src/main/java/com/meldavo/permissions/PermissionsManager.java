/*
 * Holds per-event access rules from a JSON object keyed by event uuid and uses them to filter menu
 * sections and items and to set an access flag in content database tables. The singleton loads
 * permissions.json when it is built. parsePermissions replaces the rules in memory, writes the
 * same JSON back to that file, then applies content rules for the current event to the database.
 * Every rule map is keyed by event uuid, and all of them are cleared and rebuilt together on each
 * load, so they always describe one JSON object. Broadcasts tell listeners when a permissions
 * update or a database update has finished.
 */
package com.meldavo.permissions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionsManager {

    private Context context;

    private static PermissionsManager instance = null;

    /**
     * Uuids of every top-level key in the last loaded JSON. A uuid is added even when parsing that
     * event's object threw. It is read only while app-level login is enabled.
     */
    private ArrayList<String> accessibleEvents = new ArrayList<String>();

    /**
     * Per event uuid, maps each resolved database entity to its list type string. That string is
     * compared case-insensitively with the ContentPermissionTypes names, and it is null when the
     * JSON gave no "type".
     */
    private HashMap<String, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String>> contentPermissionEntityTypes =
            new HashMap<String, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String>>();

    /**
     * Per event uuid, maps each resolved database entity to its id list. The list is empty when
     * the JSON had no "ids".
     */
    private HashMap<String, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>>> contentPermissionEntityIds =
            new HashMap<String, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>>>();

    /**
     * Per event uuid, the menu section ids from "menu.sections.ids". An entry exists only if the
     * event's menu JSON had a "sections" block.
     */
    private HashMap<String, ArrayList<String>> menuPermissionSections =
            new HashMap<String, ArrayList<String>>();

    /**
     * Per event uuid, the menu item ids from "menu.items.ids". An entry exists only if the event's
     * menu JSON had an "items" block.
     */
    private HashMap<String, ArrayList<String>> menuPermissionItems=
            new HashMap<String, ArrayList<String>>();

    private HashMap<String, String> menuPermissionSectionsTypes =
            new HashMap<String, String>();

    private HashMap<String, String> menuPermissionItemsTypes =
            new HashMap<String, String>();


    /**
     * In-memory copy of the etag. It is kept in step with shared preferences by
     * setPermissionsEtag.
     */
    private String permissionsEtag;
    /**
     * The last fetch task started. checkForPermissionsUpdates keeps it so that a second fetch
     * cannot start while one is pending or running.
     */
    private FetchPermissionsFromServerTask fetchPermissionsFromServerTask;

    private String PERMISSIONS_FILE_NAME = "permissions.json";

    // JSON TAGS
    private String PERMISSION_ENTITIES_KEY = "entities";
    /**
     * Expected shape: {eventUuid: {"entities": {name: {"type": t, "ids": [...]}}, "menu":
     * {"sections": {"type": t, "ids": [...]}, "items": {"type": t, "ids": [...]}}}}.
     */
    private String PERMISSION_ENTITY_TYPE_KEY = "type";
    private String PERMISSION_ENTITY_IDS_KEY = "ids";
    private String PERMISSION_MENU_KEY = "menu";
    private String PERMISSION_MENU_SECTIONS_KEY = "sections";
    private String PERMISSION_MENU_ITEMS_KEY = "items";
    private String PERMISSION_MENU_TYPE_KEY = "type";
    private String PERMISSION_MENU_IDS_KEY = "ids";

    /**
     * Only the first caller's context is used, and only its application context, so the singleton
     * holds no activity. Context arguments on later calls are ignored.
     */
    public static PermissionsManager getInstance(Context c) {
        if (instance == null) {
            synchronized (PermissionsManager.class) {
                if (instance == null) {
                    instance = new PermissionsManager(c.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Rule strings from the JSON are matched against these names with equalsIgnoreCase, so
     * "blacklist" and "BLACKLIST" both count. A type matching neither name applies no rule.
     */
    public enum ContentPermissionTypes {
        BLACKLIST,
        WHITELIST
    }

    public enum PermissionTypes {
        ALL,
        ACCESS,
        NETWORKING
    }

    /**
     * Construction reads the permissions file on the calling thread. It may also create the
     * storage directory and an empty file.
     */
    private PermissionsManager(Context ctx) {
        context = ctx;
        loadPermissionsFromDisk();
    }

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // PERMISSIONS ETAG
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    public void setPermissionsEtag(String etag) {
        permissionsEtag = etag;
        // commit() writes the preference synchronously, so the stored etag is on disk before this
        // returns.
        ApplicationManager.getAppSharedPreferences(context).edit().putString("PERMISSIONS_ETAG", etag).commit();
    }

    public String getPermissionsEtag() {
        // An empty in-memory value counts as unset. The stored preference is then read, which
        // gives null if no etag was ever saved.
        if (!TextUtils.isEmpty(permissionsEtag)) {
            return permissionsEtag;
        }
        return ApplicationManager.getAppSharedPreferences(context).getString("PERMISSIONS_ETAG", null);
    }

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // PERMISSIONS CORE METHODS
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    public void loadPermissionsFromDisk() {
        // After getPermissionsJsonObject, an unreadable or new empty file gives an empty object.
        // Loading that clears every rule and leaves no accessible events.
        JSONObject jsonObject = getPermissionsJsonObject();
        if (jsonObject != null) {
            loadPermissionsInMemoryFromJsonObject(jsonObject);
        }
    }

    /**
     * A null argument means access to every event known to EventsManager with no content or menu
     * rules. Each such event gets an empty object, so its uuid becomes accessible and nothing is
     * filtered.
     */
    public void parsePermissions(JSONObject accessRightsJSON) {
        if (accessRightsJSON == null) {
            // permissions object not passed
            // grant access to all known events
            accessRightsJSON = getAllEventsJsonObject();
        }
        if (accessRightsJSON != null) {
            // The order is needed: memory is loaded first because
            // applyContentPermissionsToCurrentEvent reads the maps that this call fills. The disk
            // copy then lets the constructor restore the same state on the next start.
            loadPermissionsInMemoryFromJsonObject(accessRightsJSON);
            storePermissionsToDisk(accessRightsJSON);
            applyContentPermissionsToCurrentEvent();
        }
    }

    /**
     * An AsyncTask can be executed only once, so a new task is made each time. A fetch starts only
     * if none exists yet or the last one has finished; otherwise the call does nothing.
     */
    public void checkForPermissionsUpdates() {
        if (fetchPermissionsFromServerTask != null) {
            if (fetchPermissionsFromServerTask.getStatus() == AsyncTask.Status.FINISHED) {
                fetchPermissionsFromServerTask = new FetchPermissionsFromServerTask(context);
                fetchPermissionsFromServerTask.execute();
            }
        } else {
            fetchPermissionsFromServerTask = new FetchPermissionsFromServerTask(context);
            fetchPermissionsFromServerTask.execute();
        }
    }

    /**
     * When app-level login is off, every event is accessible. When it is on, an event is
     * accessible only if its uuid was a top-level key of the last loaded JSON. For example, with
     * login on and JSON {"u1":{}}, event u1 gives true and event u2 gives false.
     */
    public boolean isEventAccessible(Event event) {
        boolean accessible = true;
        boolean appLevelSessionPopulated = EventsManager.getInstance().isAppLevelLoginEnabled();
        if (appLevelSessionPopulated) {
            accessible = accessibleEvents.contains(event.getUuid());
        }
        return accessible;
    }

    /**
     * Uses the same rule as isEventAccessible: the event's uuid must be in accessibleEvents, and
     * only while app-level login is on.
     */
    public boolean isNetworkingAccessibleForEvent(Event event) {
        boolean accessible = true;
        boolean appLevelSessionPopulated = EventsManager.getInstance().isAppLevelLoginEnabled();
        if (appLevelSessionPopulated) {
            accessible = accessibleEvents.contains(event.getUuid());
        }
        return accessible;
    }

    public void sendUpdatedPermissionsBroadcast() {
        // The broadcast carries no extras; listeners match only on the action string.
        Intent broadcastIntent = new Intent("BROADCAST_UPDATE_PERMISSIONS_FINISHED");
        context.sendBroadcast(broadcastIntent);
    }

    public void sendUpdatedContentPermissionsBroadcast() {
        Intent broadcastIntent = new Intent("BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED");
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * True only when the event has an entry in both content maps with at least one entity. An
     * event without an "entities" key has no entry, and so gives false.
     */
    public boolean contentPermissionsExistForEvent(String eventUuid) {
        if (contentPermissionEntityTypes == null ||
                contentPermissionEntityIds == null) {
            return false;
        }

        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String> eventEntityTypes =
                contentPermissionEntityTypes.get(eventUuid);
        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>> eventEntityIds =
                contentPermissionEntityIds.get(eventUuid);

        if (eventEntityTypes == null ||
                eventEntityIds == null) return false;

        int size = eventEntityTypes.size();
        if (size > 0) {
            int idsSize = eventEntityIds.size();
            if (idsSize > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both the sections list and the items list must exist, so the event's menu JSON needs both a
     * "sections" and an "items" block. Then one non-empty list is enough. For example, only
     * "sections" with ids ["s1"] gives false, because the items list is null.
     */
    public boolean menuPermissionsExistForEvent(String eventUuid) {
        if (menuPermissionItems == null ||
                menuPermissionItemsTypes == null ||
                menuPermissionSections == null ||
                menuPermissionSectionsTypes == null) {

            return false;
        }

        ArrayList<String> menuItems = menuPermissionItems.get(eventUuid);
        ArrayList<String> menuSections = menuPermissionSections.get(eventUuid);

        if (menuItems != null &&
                menuSections != null) {

            int sections = menuSections.size();
            int items = menuItems.size();

            if (sections > 0 || items > 0) return true;
        }

        return false;
    }

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // GETTER/SETTERS
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    public boolean permissionsExist() {
        // Decided only by a non-empty session token from NativeNetworkingManager, not by whether
        // any rules are loaded.
        String sessionToken = NativeNetworkingManager.getInstance(context).getSessionToken();
        return !TextUtils.isEmpty(sessionToken);
    }

    // permissions.json

    public File getPermissionsFile() {
        // Creates the storage directory and an empty permissions.json when they are missing.
        // Returns null when the directory cannot be made, when createNewFile returns false, or
        // when it throws. Callers must handle null.
        File permissionsFile = null;
        File f = new File(MultiEventsApplication.getInstance().getPermissionsStoragePath());
        boolean mediaStorageDirValid = false;
        if (!f.exists()){
            mediaStorageDirValid = f.mkdirs();
        } else {
            mediaStorageDirValid = true;
        }
        if (! mediaStorageDirValid){
            // error directory
        } else {
            File file = new File(MultiEventsApplication.getInstance().getPermissionsStoragePath(), PERMISSIONS_FILE_NAME);
            if(!file.exists()) {
                try {
                    boolean fileCreated = file.createNewFile();
                    if (fileCreated) {
                        permissionsFile = file;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                permissionsFile = file;
            }
        }
        return permissionsFile;
    }

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // UPDATE UI AFTER PERMISSIONS MERGE METHODS
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    public void applyContentPermissionsToCurrentEvent() {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (permissionsExist() &&
                currentEvent != null &&
                contentPermissionsExistForEvent(currentEvent.getUuid())) {

            // getInstance returns this same singleton, so this runs against the maps loaded here.
            // The broadcast is sent only when the database update ran.
            boolean contentPermissionsAppliedSuccessful = PermissionsManager.getInstance(context).applyContentPermissionsToDB(currentEvent.getUuid());
            if (contentPermissionsAppliedSuccessful) {
                sendUpdatedContentPermissionsBroadcast();
            }
        }
    }

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // MENU PERMISSIONS
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    public ArrayList<MenuSection> getAccessibleMenuSections(Event currentEvent, ArrayList<MenuSection> menuSections) {

        // Both lookups use the current event's uuid. A blacklist removes sections whose uuid is
        // listed. A whitelist removes sections whose uuid is not listed. A section with an empty
        // uuid or the uuid "all_events_uuid" is never removed by these checks. The menuSections
        // list passed in is changed in place and returned.
        String permissionMenuSectionsType = menuPermissionSectionsTypes.get(currentEvent.getUuid());
        ArrayList<String> permissionsMenuSections = menuPermissionSections.get(currentEvent.getUuid());

        Iterator<MenuSection> i = menuSections.iterator();
        while (i.hasNext()) {
            MenuSection menuSection = i.next();
            String menuSectionUuid = menuSection.getUuid();

            boolean sectionRemoved = false;

            // check for menu section restrictions
            if (permissionMenuSectionsType.equalsIgnoreCase(ContentPermissionTypes.BLACKLIST.name())) {
                // check blacklist

                if (!TextUtils.isEmpty(menuSectionUuid)) {
                    if (permissionsMenuSections.contains(menuSectionUuid) &&
                            !menuSectionUuid.equalsIgnoreCase("all_events_uuid")) {
                        i.remove();
                        sectionRemoved = true;
                    }
                }
            } else if (permissionMenuSectionsType.equalsIgnoreCase(ContentPermissionTypes.WHITELIST.name())) {
                // check white list

                if (!TextUtils.isEmpty(menuSectionUuid)) {
                    if (!permissionsMenuSections.contains(menuSectionUuid) &&
                            !menuSectionUuid.equalsIgnoreCase("all_events_uuid")) {
                        i.remove();
                        sectionRemoved = true;
                    }
                }
            }

            // Sections that survive the section rules also have their items filtered, and then
            // they are dropped if no items are left. For example, with a whitelist ["A"], section
            // B is removed at once, while section A stays only if at least one of its items passes
            // getAccessibleMenuItems.
            if (!sectionRemoved) {
                // check menu item restrictions
                ArrayList<MenuShortcutItem> items = menuSection.getMenuItems();
                if (items != null) {
                    // getAccessibleMenuItems removes entries from the same list it is given and
                    // returns it, so items already holds the filtered result.
                    ArrayList<MenuShortcutItem> accessibleMenuItems = getAccessibleMenuItems(currentEvent, items);
                    menuSection.addItems(accessibleMenuItems);
                }
                ArrayList<MenuShortcutItem> filteredItems = menuSection.getMenuItems();
                if (filteredItems.size() == 0) {
                    // remove section if has no item
                    i.remove();
                }
            }
        }
        return menuSections;
    }

    /**
     * Filters the given list in place and returns that same list.
     */
    public ArrayList<MenuShortcutItem> getAccessibleMenuItems (Event currentEvent, ArrayList<MenuShortcutItem> items) {

        String permissionMenuItemsType = menuPermissionItemsTypes.get(currentEvent.getUuid());
        ArrayList<String> permissionsMenuItems = menuPermissionItems.get(currentEvent.getUuid());

        Iterator<MenuShortcutItem> i = items.iterator();
        while (i.hasNext()) {
            MenuShortcutItem menuItem = i.next();

            // meglinks should only be shown if accessible
            boolean shouldRemoveItem = false;
            // A check that comes before any rule: an item whose location
            // DatabaseUtils.isMeglinkAccessible rejects is removed even if the lists would allow
            // it.
            boolean meglinkNotAccessible = !DatabaseUtils.isMeglinkAccessible(MultiEventsApplication.getAppContext(), menuItem.getLocation());
            if (meglinkNotAccessible) shouldRemoveItem = true;
            if (shouldRemoveItem) {
                i.remove();
                continue;
            }

            String menuItemUuid = menuItem.getUuid();

            // check for menu item restrictions
            if (permissionMenuItemsType.equalsIgnoreCase(ContentPermissionTypes.BLACKLIST.name())) {
                // check blacklist

                if (!TextUtils.isEmpty(menuItemUuid)) {
                    if (permissionsMenuItems.contains(menuItemUuid) &&
                            !menuItemUuid.equalsIgnoreCase("all_events_uuid")) {
                        i.remove();
                    }
                }
            } else if (permissionMenuItemsType.equalsIgnoreCase(ContentPermissionTypes.WHITELIST.name())) {
                // check white list

                if (!TextUtils.isEmpty(menuItemUuid)) {
                    if (!permissionsMenuItems.contains(menuItemUuid) &&
                            !menuItemUuid.equalsIgnoreCase("all_events_uuid")) {
                        i.remove();
                    }
                }
            }
        }

        return items;
    }

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************
    // STORING/RETRIEVING FROM DISK
    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    private void storePermissionsToDisk(final JSONObject accessRightsJSON) {
        // Goes through getPermissionsFile, so the file is created if needed. Nothing is written
        // when that gives null.
        File permissionsFile = PermissionsManager.getInstance(context).getPermissionsFile();
        if (permissionsFile != null) {
            String permissionsFilePath = permissionsFile.getAbsolutePath();

            if (!TextUtils.isEmpty(permissionsFilePath)) {
                FileWriter file = null;
                try {
                    // FileWriter without an append flag truncates the file, so the file always
                    // holds only the latest JSON.
                    file = new FileWriter(permissionsFilePath);
                    file.write(accessRightsJSON.toString());
                    System.out.println("Successfully Copied Permissions to File...");
                    file.flush();
                    file.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("Failed Copying Permissions to File...");
            }
        }
    }

    private void loadPermissionsInMemoryFromJsonObject(JSONObject jsonObject) {

        // Every map is cleared before parsing, so an event missing from the new JSON loses all its
        // rules and its accessibility.
        accessibleEvents.clear();

        // reset permissions in memory
        contentPermissionEntityIds.clear();
        contentPermissionEntityTypes.clear();
        menuPermissionItems.clear();
        menuPermissionSections.clear();
        menuPermissionItemsTypes.clear();
        menuPermissionSectionsTypes.clear();

        Iterator<String> iterator = jsonObject.keys();

        while(iterator.hasNext()){
            String eventUuid = iterator.next();
            try {

                // Each top-level value must be an object holding optional "entities" and "menu"
                // blocks. A missing block leaves that event without rules of that kind.
                JSONObject eventObject = (JSONObject) jsonObject.get(eventUuid);

                // parse entities rights
                if (eventObject.has(PERMISSION_ENTITIES_KEY)) {

                    JSONObject entitiesObject = (JSONObject) eventObject.get(PERMISSION_ENTITIES_KEY);
                    parseContentPermissions(entitiesObject, eventUuid);
                }

                // parse menu rights
                if (eventObject.has(PERMISSION_MENU_KEY)) {

                    JSONObject menuObject = (JSONObject) eventObject.get(PERMISSION_MENU_KEY);
                    parseMenuPermissions(menuObject, eventUuid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs outside the try, so a uuid whose block failed to parse still counts as
            // accessible.
            accessibleEvents.add(eventUuid);
        }
    }

    /**
     * Sections and items are stored separately. If the "items" block throws, the section entries
     * already stored stay in place. An empty type or id array gives a null type or an empty list
     * rather than no entry.
     */
    private void parseMenuPermissions(JSONObject menuObject, String eventUuid) {
        ArrayList<String> menuSectionsIds = new ArrayList<String>();
        ArrayList<String> menuItemsIds = new ArrayList<String>();
        String menuSectionsType = null;
        String menuItemsType = null;
        String sectionType;
        try {
            if (menuObject.has(PERMISSION_MENU_SECTIONS_KEY)) {

                JSONObject sectionsObject = (JSONObject) menuObject.get(PERMISSION_MENU_SECTIONS_KEY);
                JSONArray sectionIds = new JSONArray();

                if (sectionsObject.has(PERMISSION_MENU_TYPE_KEY)) {
                    sectionType = (String)sectionsObject.get(PERMISSION_MENU_TYPE_KEY);
                    menuSectionsType = sectionType;
                }

                if (sectionsObject.has(PERMISSION_MENU_IDS_KEY)) {
                    sectionIds = (JSONArray) sectionsObject.get(PERMISSION_MENU_IDS_KEY);
                    for (int k = 0; k < sectionIds.length(); k++) {
                        menuSectionsIds.add(sectionIds.getString(k));
                    }
                }
                // Stored even when the JSON gave no "type". A null type here makes the later
                // equalsIgnoreCase calls in getAccessibleMenuSections work on a null string.
                menuPermissionSectionsTypes.put(eventUuid, menuSectionsType);
                menuPermissionSections.put(eventUuid, menuSectionsIds);
            }
            if (menuObject.has(PERMISSION_MENU_ITEMS_KEY)) {

                JSONObject itemsObject = (JSONObject) menuObject.get(PERMISSION_MENU_ITEMS_KEY);
                String itemType;
                JSONArray itemIds = new JSONArray();

                if (itemsObject.has(PERMISSION_MENU_TYPE_KEY)) {
                    itemType = (String)itemsObject.get(PERMISSION_MENU_TYPE_KEY);
                    menuItemsType = itemType;
                }

                if (itemsObject.has(PERMISSION_MENU_IDS_KEY)) {
                    itemIds = (JSONArray) itemsObject.get(PERMISSION_MENU_IDS_KEY);
                    for (int k = 0; k < itemIds.length(); k++) {
                        menuItemsIds.add(itemIds.getString(k));
                    }
                }
                menuPermissionItemsTypes.put(eventUuid, menuItemsType);
                menuPermissionItems.put(eventUuid, menuItemsIds);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both maps are stored for the event only after every entity parses. Any exception leaves the
     * event with no content entry, so contentPermissionsExistForEvent gives false.
     */
    private void parseContentPermissions(JSONObject entitiesObject, String eventUuid) {
        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String> permissionEntityTypes =
                new HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String>();
        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>> permissionEntityIds =
                new HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>>();
        try {
            // Under org.json, names() returns null for an empty object. An empty "entities" block
            // therefore ends in the catch below and stores nothing for the event.
            JSONArray names = entitiesObject.names();
            for (int i = 0; i < names.length(); i++) {
                String entity = (String) names.get(i);
                // The maps are keyed by the resolved alias. If two JSON names resolve to the same
                // alias, the later one overwrites the earlier.
                DatabaseEntityHelper.DatabaseEntityAliases databaseEntity = DatabaseEntityHelper.resolveToDatabaseEntity(entity);

                JSONObject entityObject = null;
                String entityType = null;
                JSONArray entityIds = new JSONArray();
                ArrayList<String> entityIdsList = new ArrayList<String>();

                if (entitiesObject.has(entity)) {
                    entityObject = (JSONObject) entitiesObject.get(entity);

                    if (entityObject.has(PERMISSION_ENTITY_TYPE_KEY)) {
                        entityType = (String) entityObject.get(PERMISSION_ENTITY_TYPE_KEY);
                    }

                    if (entityObject.has(PERMISSION_ENTITY_IDS_KEY)) {
                        entityIds = (JSONArray) entityObject.get(PERMISSION_ENTITY_IDS_KEY);

                        for (int k = 0; k < entityIds.length(); k++) {
                            entityIdsList.add(entityIds.getString(k));
                        }
                    }
                }

                // An entity is stored even without "type" or "ids", with a null type and an empty
                // id list.
                permissionEntityTypes.put(databaseEntity, entityType);
                permissionEntityIds.put(databaseEntity, entityIdsList);
            }
            contentPermissionEntityTypes.put(eventUuid, permissionEntityTypes);
            contentPermissionEntityIds.put(eventUuid, permissionEntityIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject getPermissionsJsonObject() {
        // The result stays as this empty object when the file cannot be had or reading throws.
        // loadPermissionsFromDisk then clears all rules instead of keeping old ones.
        JSONObject jsonObject = new JSONObject();
        File permissionsFile = getPermissionsFile();
        if (permissionsFile != null) {
            try {
                jsonObject = FileUtils.getJSONObjectFromJSONFile(permissionsFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    private JSONObject getAllEventsJsonObject() {
        // Builds one empty object per known event. For example, events u1 and u2 give
        // {"u1":{},"u2":{}}, which marks both accessible with no rules.
        JSONObject accessRightsJSON = new JSONObject();
        ArrayList<Event> events = EventsManager.getInstance().getEvents();
        try {
            for (Event event : events) {
                String eventUuid = event.getUuid();

                JSONObject eventObject = new JSONObject();
                accessRightsJSON.put(eventUuid, eventObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accessRightsJSON;
    }

    /**
     * Gives false only when there is no current event or the database is closed. Otherwise it
     * gives true, even if no table was changed. Entities whose table has no ACCESS column are
     * skipped.
     */
    private boolean applyContentPermissionsToDB(String eventUuid) {
        boolean success = true;

        if (EventsManager.getInstance().getCurrentEvent() != null &&
                MultiEventContentProvider.isDatabaseOpen()) {

            HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String> permissionEntityTypes =
                    contentPermissionEntityTypes.get(eventUuid);
            HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>> permissionEntityIds =
                    contentPermissionEntityIds.get(eventUuid);

            for (Map.Entry<DatabaseEntityHelper.DatabaseEntityAliases, String> entityQuery : permissionEntityTypes.entrySet()) {
                DatabaseEntityHelper.DatabaseEntityAliases entity = entityQuery.getKey();

                boolean hasAccessColumn = DatabaseUtils.columnInDBTableExists(context, entity, EntityColumns.ACCESS);
                if (hasAccessColumn) {

                    String entityType = permissionEntityTypes.get(entity);
                    ArrayList<String> ids = permissionEntityIds.get(entity);

                    ContentValues cv = new ContentValues();

                    // The first pass sets the default for every row. A blacklist sets ACCESS to 1
                    // everywhere, and a whitelist sets it to 0 everywhere.
                    if (entityType.equalsIgnoreCase(ContentPermissionTypes.BLACKLIST.name())) {
                        cv.put(EntityColumns.ACCESS, 1);
                    } else if (entityType.equalsIgnoreCase(ContentPermissionTypes.WHITELIST.name())) {
                        cv.put(EntityColumns.ACCESS, 0);
                    }
                    // A null selection updates every row of the entity's table.
                    context.getContentResolver().update(DatabaseUtils.getContentUri(entity), cv, null, null);

                    // With no ids the default stays: a blacklist with [] leaves every row at 1,
                    // and a whitelist with [] leaves every row at 0. Otherwise the rows picked by
                    // the selection from DBQueriesProvider.getPermissionQuery get the opposite
                    // value. For example, a blacklist with ["x","y"] sets all rows to 1, then the
                    // selected rows to 0.
                    if (ids.size() > 0) {
                        String query = DBQueriesProvider.getPermissionQuery(entityType, ids);

                        if (entityType.equalsIgnoreCase(ContentPermissionTypes.BLACKLIST.name())) {
                            cv.put(EntityColumns.ACCESS, 0);
                        } else if (entityType.equalsIgnoreCase(ContentPermissionTypes.WHITELIST.name())) {
                            cv.put(EntityColumns.ACCESS, 1);
                        }
                        context.getContentResolver().update(DatabaseUtils.getContentUri(entity), cv, query, null);
                    }
                }
            }
        } else {
            success = false;
        }

        return success;
    }

}
