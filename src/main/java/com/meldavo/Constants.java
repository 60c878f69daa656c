/*
 * Holds the app's string and number constants as fields of an interface, so any class can read
 * them by name or by implementing it. They fall into these groups: screen names and categories,
 * action labels, custom link values, preference and broadcast names, notification actions and
 * extra names, and launch flags. MultiEventsApplication reads FLURRY_ID as the key under which it
 * stores a random id in the app preferences.
 */
package com.meldavo;

public interface Constants {
    /**
     * Every field of an interface is implicitly public static final, so this value cannot be
     * reassigned even though final is not written.
     */
    public static int DETAIL_VIEW_SEND_EMAIL_RESULT = 12345;

    /**
     * Key name only: MultiEventsApplication.generateFlurryUserId stores a fresh random UUID string
     * under it in the app preferences each time the application is created.
     */
    public static final String FLURRY_ID = "FLURRY_ID";

    public static final String APPLICATION_CODE_VERSION = "APPLICATION_CODE_VERSION";

    /**
     * Several screen and category pairs carry identical text (Home, Menu, Detail view, List view,
     * Map, Note, Favorites), so comparing strings cannot tell a screen value from its category
     * value. The settings, inbox, events list and timetable screens have no category constant of
     * their own.
     */
    public static final String HOME_SCREEN = "Home screen";
    public static final String HOME_SCREEN_CATEGORY = "Home screen";
    public static final String MENU_SCREEN = "Menu screen";
    public static final String MENU_SCREEN_CATEGORY = "Menu screen";
    public static final String SETTINGS_SCREEN = "Settings screen";
    public static final String BASE_SCREEN_CATEGORY = "Base screen";
    public static final String DETAIL_VIEW_SCREEN = "Detail view";
    public static final String DETAIL_VIEW_CATEGORY = "Detail view";
    public static final String LIST_VIEW_SCREEN = "List view";
    public static final String LIST_VIEW_CATEGORY = "List view";
    public static final String MAP_SCREEN = "Map screen";
    public static final String MAP_SCREEN_CATEGORY = "Map screen";
    public static final String INBOX_SCREEN = "Inbox screen";
    /**
     * Uses title case, unlike the sentence-case screen names around it, so any comparison against
     * it needs this exact text.
     */
    public static final String EVENTS_LIST_SCREEN = "Events List Screen";
    public static final String NOTE_SCREEN = "Note screen";
    public static final String NOTE_SCREEN_CATEGORY = "Note screen";
    public static final String FAVORITES_SCREEN = "Favorites screen";
    public static final String FAVORITES_SCREEN_CATEGORY = "Favorites screen";
    public static final String CONTACT_MEG_SCREEN = "Contact MEG screen";
    /**
     * Unlike the pairs above, the category text differs from its screen text: the category value
     * drops the word screen.
     */
    public static final String CONTACT_MEG_CATEGORY = "Contact MEG";
    public static final String TIMETABLE_SCREEN = "Timetable screen";
    public static final String SHORTCUT_CATEGORY = "Shortcut";

    /**
     * Action labels are plain readable text. SHOW_IN_MAPS_ACTION and SHOW_IN_GOOGLE_MAPS_ACTION
     * are distinct values that differ in more than a suffix.
     */
    public static final String OPEN_WEBSITE_ACTION = "Open website";
    public static final String STREAMING_URL_ACTION = "Streaming Url";
    public static final String SURVEY_LINK_ACTION = "Survey Link";
    public static final String VOTING_LINK_ACTION = "Voting Link";
    public static final String QUESTION_LINK_ACTION = "Question Link";
    public static final String SHORTCUT_ITEM_ACTION = "Shortcut Item";
    public static final String MENU_ITEM_ACTION = "Menu Item";
    public static final String MENU_FOOTER_ACTION = "Menu Footer";
    public static final String SHARE_ACTION = "Share";
    public static final String HOME_ACTION = "Home";
    public static final String HALLS_LIST_ACTION = "Halls list";
    public static final String DETAIL_IMAGE_ACTION = "Detail image";
    public static final String SHOW_DOCUMENT_ACTION = "Show document";
    public static final String ADD_TO_FAVORITES_ACTION = "Add to favorites";
    public static final String ADD_TO_CALENDAR_ACTION = "Add to calendar";
    public static final String ADD_TO_CONTACTS_ACTION = "Add to contacts";
    public static final String PHONE_GERMANY_ACTION = "Phone Germany";
    public static final String PHONE_USA_ACTION = "Phone USA";
    public static final String CALL_ACTION = "Call";
    public static final String SEND_EMAIL_ACTION = "Send email";
    public static final String SAVE_ACTION = "Save";
    public static final String NAVIGATION_ACTION = "Navigation";
    public static final String ADD_A_NOTE_ACTION = "Add a note";
    public static final String SEARCH_ACTION = "Search";
    public static final String REMOVE_FROM_FAVORITES_ACTION = "Remove from favorites";
    public static final String ALL_EVENTS_ACTION = "All Events";
    public static final String OMNI_SEARCH_ACTION = "Omni search";
    public static final String UPDATE_ACTION = "Update";
    public static final String EXPORT_ALL_ACTION = "Export all";
    public static final String DELETE_ACTION = "Delete";
    public static final String SHOW_IN_MAPS_ACTION = "Show in map";
    public static final String SHOW_IN_GOOGLE_MAPS_ACTION = "Show in Google maps";
    public static final String SWITCH_FLOOR_ACTION = "Switch floor";
    public static final String EXIT_ACTION = "Exit";
    public static final String SETTINGS_ACTION = "Settings";

    /**
     * Distinct from HOME_ACTION, whose text lacks the word Item.
     */
    public static final String HOME_ITEM_ACTION = "Home Item";
    public static final String KM_APP_TYPE = "KM";

    /**
     * Ends with a slash, so any text appended to it forms the next path segment of the link.
     */
    public static final String MESSAGE_DETAIL_VIEW_MEGLINK = "meglink://message/";
    public static final String NO_LINK_MEGLINK = "http://nolink";
    public static final String MEGLINK_HOME = "meglink://home_screen/collection";
    public static final String MEGLINK_TO_EVENTS_LIST_1 = "meglink://events";
    /**
     * Built from the constant above plus a slash, so both spellings of the events link exist and
     * stay in step if the base value changes.
     */
    public static final String MEGLINK_TO_EVENTS_LIST_2 = MEGLINK_TO_EVENTS_LIST_1 + "/";

    /**
     * The value repeats the constant name. That holds for most keys below, but EULA_ACCEPTED,
     * STARTUP_PASSWORD, SESSION_NOTIFICATION_INTENT_ACTION and the lower-case keys near the end
     * use other text, so a search for their stored or sent values must use the value, not the
     * name.
     */
    public static final String SHARED_PREF_LOGGED_ATTENDEE = "SHARED_PREF_LOGGED_ATTENDEE";

    public static final String BROADCAST_ENTITY_ITEM_FAVORITED = "BROADCAST_ENTITY_ITEM_FAVORITED";
    public static final String BROADCAST_UPDATE_MENU_ADAPTER = "BROADCAST_UPDATE_MENU_ADAPTER";
    public static final String EVENT_FAVORITES_NAVIGATION_GRAPH_INITIALIZED = "EVENT_FAVORITES_NAVIGATION_GRAPH_INITIALIZED";
    public static final String EVENT_NAVIGATION_GRAPH_INITIALIZED = "EVENT_NAVIGATION_GRAPH_INITIALIZED";

    public static final String BROADCAST_MESSAGES_UPDATED = "BROADCAST_MESSAGES_UPDATED";

    /**
     * EULA_ACCEPTED holds eulaAccepted and STARTUP_PASSWORD holds startupAuthenticate, so neither
     * value matches its constant name.
     */
    public static final String EULA_ACCEPTED = "eulaAccepted";
    public static final String SHOW_RATE_DIALOG = "SHOW_RATE_DIALOG";
    public static final String STARTUP_PASSWORD = "startupAuthenticate";

    public static final String APPLICATION_LAUNCHED_FIRST_TIME = "APPLICATION_LAUNCHED_FIRST_TIME";
    public static final String EVENT_LAUNCHED_FIRST_TIME = "EVENT_LAUNCHED_FIRST_TIME";
    public static final String APPLICATION_RATE_APP_LAUNCH_COUNTER = "APPLICATION_RATE_APP_LAUNCH_COUNTER";


    /**
     * These two values and NOTIFICATION_SESSION_SHOW are the only ones here prefixed with the
     * package name. The other notification action values are bare words.
     */
    public final static String NOTIFICATION_OPEN_SESSION = "com.meldavo.NOTIFICATION_OPEN_SESSION";
    public final static String NOTIFICATION_CLOSE_SESSION = "com.meldavo.NOTIFICATION_CLOSE_SESSION";

    public static final String SESSION_NOTIFICATION_INTENT_ACTION = "sessionReminderMessageReceived";
    public static final String SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION = "SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION";
    public static final String MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION = "MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION";
    public static final String NOTIFICATION_SESSION_SHOW = "com.meldavo.NOTIFICATION_SESSION_SHOW";

    public static final String NOTIFICATION_SESSION_UUID = "NOTIFICATION_SESSION_UUID";
    public static final String NOTIFICATION_SESSION_ID = "NOTIFICATION_SESSION_ID";
    public static final String NOTIFICATION_SESSION_NAME = "NOTIFICATION_SESSION_NAME";
    public static final String NOTIFICATION_SESSION_EVENT_NAME = "NOTIFICATION_SESSION_EVENT_NAME";
    public static final String NOTIFICATION_SESSION_EVENT_ICON = "NOTIFICATION_SESSION_EVENT_ICON";
    public static final String NOTIFICATION_SESSION_EVENT_IDENTIFIER = "NOTIFICATION_SESSION_EVENT_IDENTIFIER";


    /**
     * Lower-case snake-case values, unlike the upper-case keys above. KEY_PARAMETER_LAYOUT holds
     * just the word layout.
     */
    public static final String APP_OPENED_FOR_FIRST_TIME = "app_opened_for_first_time";
    public static final String LOADING_SCREEN_DISPLAYED = "loading_screen_displayed";
    public static final String KEY_PARAMETER_LAYOUT = "layout";

    /**
     * The second value is the first plus a MEGLINK suffix, which matches how the constant names
     * relate.
     */
    public static final String MULTI_EVENT_LAUNCH_EVENTS_LIST = "MULTI_EVENT_LAUNCH_EVENTS_LIST";
    public static final String MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK = "MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK";

}
