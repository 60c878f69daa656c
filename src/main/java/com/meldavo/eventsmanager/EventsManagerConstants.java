/*
 * Gathers the string constants shared across the events manager: file names for packaged content,
 * key names for the app configuration, package names, and names for broadcasts and their
 * parameters. Every member is a String constant, so nothing here runs or holds state. Several keys
 * reuse one literal such as "enabled", "link", "duration" or "uuid", so such a key means something
 * only relative to the section it belongs to. Broadcast names, by contrast, each repeat their own
 * constant name and so stay distinct.
 */
package com.meldavo.eventsmanager;

/**
 * Interface fields are implicitly public, static and final, and each one here is a compile-time
 * constant, so javac copies its value into every class that uses it; after changing a value,
 * recompile those classes too or they keep the old text. Implementing the interface lets a class
 * use the names unqualified.
 */
public interface EventsManagerConstants {

    // Events' files
    String HOME_SCREEN_EVENT_LOGO_FILE = "home_screen.png";
    /**
     * Values include the extension and are case-sensitive; the content archive name also starts
     * with the "android_" prefix shared by the package names below.
     */
    String EVENTS_CONTENT_PACKAGE_FILENAME = "android_events_content.tar";

    // Configurations' extracted content
    String CONFIGURATION_PACKAGES_HIERARCHY = "com.meldavo.eventsmanager.configurations.";
    /**
     * Same literal as PACKAGE_NAME_APP_CONFIGURATION but declared separately, so renaming one does
     * not rename the other.
     */
    String APP_CONFIGURATION_DIRECTORY = "android_app_config";
    /**
     * Concatenated at compile time: "android_app_config" + "/config.json" gives
     * "android_app_config/config.json", a relative path with a forward slash.
     */
    String APP_CONFIGURATION_CONFIG_FILE_PATH = APP_CONFIGURATION_DIRECTORY + "/config.json";

    // Configurations' packages files
    String ANDROID_PREFIX = "android_";
    /**
     * Equals PACKAGE_NAME_APP_CONFIGURATION followed by ".tar". It starts with ANDROID_PREFIX, as
     * does each PACKAGE_NAME_ value here, yet none of them is built from that prefix, so changing
     * the prefix alone changes no other constant.
     */
    String APP_CONFIGURATION_PACKAGE_FILENAME = "android_app_config.tar";

    // Package names
    String PACKAGE_NAME_APP_CONFIGURATION = "android_app_config";

    // App configuration file keys
    String PRIMARY_COLOR_CONFIG_KEY = "primary_color";
    /**
     * Key literals are lowercase snake_case and must match the configuration's spelling exactly,
     * case included.
     */
    String SHOW_EVENTS_LIST_CONFIG_KEY = "show_events_list";
    String EVENTS_CONFIG_ARRAY_KEY = "events";
    String EVENTS_IDENTIFIER_CONFIG_KEY = "identifier";
    String EVENTS_API_KEY_CONFIG_KEY = "api_key";
    String EVENTS_TITLE_CONFIG_KEY = "title_text";
    String EVENTS_LOCATION_CONFIG_KEY = "location_text";
    String EVENTS_START_DATE_CONFIG_KEY = "start_date";
    String EVENTS_END_DATE_CONFIG_KEY = "end_date";
    String EVENTS_TIMEZONE_CONFIG_KEY = "timezone";
    /**
     * The constant name and its literal differ here ("show_in_events_list"), so search the
     * configuration by the literal, not by the constant name.
     */
    String EVENTS_ACCESSIBILITY_STATUS_CONFIG_KEY = "show_in_events_list";
    String EVENTS_LIST_IMAGE_FILENAME_CONFIG_KEY = "list_image_filename";
    String EVENTS_LANDSCAPE_IMAGE_FILENAME_CONFIG_KEY = "landscape_image_filename";

    // App configuration - files
    String EULA_FILE = "eula.html";
    /**
     * File names carry no directory part, so any path prefix has to be added where they are used.
     */
    String LOADING_SCREEN_IMAGE = "loading_screen.png";
    String SPLASH_SCREEN_IMAGE = "splash_screen.png";
    String TABLE_BANNER_ADS_IMAGE = "table_banner_ad.png";
    String BOTTOM_BANNER_IMAGE = "bottom_banner_ad.png";
    String GENERAL_ICON = "icon.png";
    String WELCOME_VIDEO_FILE = "welcome_video.mp4";
    String DATABASE_NAME = "database.sqlite";

    // App configuration sections
    String EULA_ENABLED_CONFIG_KEY = "enabled";
    String LOADING_SCREEN_ENABLED_CONFIG_KEY = "enabled";
    String LOADING_SCREEN_DURATION_CONFIG_KEY = "duration";
    String SPLASH_SCREEN_ENABLED_CONFIG_KEY = "enabled";
    String SPLASH_SCREEN_LINK_CONFIG_KEY = "link";
    String SPLASH_SCREEN_DURATION_CONFIG_KEY = "duration";
    String TABLE_BANNER_ADS_ENABLED_CONFIG_KEY = "enabled";
    String TABLE_BANNER_ADS_LINK_CONFIG_KEY = "link";
    String BOTTOM_BANNER_ADS_ENABLED_CONFIG_KEY = "enabled";
    String BOTTOM_BANNER_ADS_LINK_CONFIG_KEY = "link";

    /**
     * The title-bar keys that follow reuse "enabled", "link" and "duration" once more, alongside
     * "filename" and "display_order".
     */
    String TITLEBAR_ADS_SECTION = "ads";
    String TITLEBAR_ADS_ENABLED_CONFIG_KEY = "enabled";
    String TITLEBAR_ADS_DISPLAY_ORDER_CONFIG_KEY = "display_order";
    String TITLEBAR_ADS_KEY_FILENAME = "filename";
    String TITLEBAR_ADS_KEY_LINK = "link";
    String TITLEBAR_ADS_KEY_DURATION = "duration";

    /**
     * Another "enabled" duplicate, shared as well with WELCOME_VIDEO_ENABLED_CONFIG_KEY and
     * NETWORKING_ATTENDEE_MANAGEMENT_ENABLED.
     */
    String SESSION_TIMETABLE_SCREEN_ENABLED_CONFIG_KEY = "enabled";
    String SESSION_TIMETABLE_SCREEN_LOCATION_DISPLAYED_HORIZONTALLY_ENABLED_CONFIG_KEY = "location_displayed_horizontally";
    String DATABASE_FILES = "files";
    String DATABASE_AVAILABLE_LANGUAGES = "available_languages";
    String DATABASE_DEFAULT_LANGUAGE = "default_language";
    String GENERAL_DISPLAY_NAME = "display_name";
    String GENERAL_NETWORKING_MESSAGES_ENABLED = "messaging_enabled";
    String GENERAL_NETWORKING_MEETINGS_ENABLED = "meetings_enabled";
    String GENERAL_DELETE_MY_FAVORITES_ENABLED_CONFIG_KEY = "favorites_notes_deletion_enabled";
    String GENERAL_FAVORITES_FILTER_ENABLED_CONFIG_KEY = "favorites_filter_enabled";
    String GENERAL_SEARCH_IN_DESCRIPTIONS_ENABLED_CONFIG_KEY = "search_in_description_enabled";
    String GENERAL_DEFAULT_BACKGROUND_COLOR_CONFIG_KEY = "default_background_color";
    String GENERAL_DEFAULT_FONT_COLOR_CONFIG_KEY = "default_font_color";
    String GENERAL_PRIMARY_EVENT_COLOR_CONFIG_KEY = "primary_event_color";
    String GENERAL_SECONDARY_EVENT_COLOR_CONFIG_KEY = "secondary_event_color";
    String GENERAL_ACTION_BAR_ICON_ENABLED_CONFIG_KEY = "action_bar_icon_enabled";
    String GENERAL_NEWS_LIST_ICONS_ENABLED_CONFIG_KEY = "news_list_icons_enabled";
    String GENERAL_NGN_SYNC_ENABLED_CONFIG_KEY = "ngn_sync_enabled";
    String GENERAL_DOCUMENTS_LIST_ICONS_ENABLED_CONFIG_KEY = "documents_list_icons_enabled";
    String GENERAL_FAVORITES_LIST_TAB_ORDER_CONFIG_KEY = "favorites_list_tab_order";
    String GENERAL_EXHIBITOR_LOCATION_FILTER_ENABLED = "location_filter_enabled";
    String GENERAL_SEROKI_LINK_CONFIG_KEY = "seroki_link";

    String SESSIONS_SCREEN_ORDER_BY_TITLE_ENABLED_CONFIG_KEY = "sessions_ordered_by_title";
    String SESSIONS_SCREEN_REMINDER_ENABLED_CONFIG_KEY = "reminders_enabled";
    String SESSIONS_SCREEN_REMINDER_INTERVAL_CONFIG_KEY = "reminders_interval";
    String SESSIONS_SCREEN_SHOW_DATE_SELECTOR_CONFIG_KEY = "show_date_selector";
    String SESSIONS_SCREEN_SHOW_SPEAKERS_IN_LIST_CONFIG_KEY = "show_speakers_in_list";
    String SESSIONS_SCREEN_SHOW_STAR_IN_LIST_CONFIG_KEY = "show_star_in_list";
    String SESSIONS_SCREEN_SHOW_SUBSESSIONS_IN_LOCATION_CONFIG_KEY = "show_subsessions_in_locations";

    /**
     * Some literals differ from their constant names: the attendees key is "attendee_sections" and
     * the exhibitor key is "company_tabs", so search by the literal.
     */
    String DETAIL_SCREEN_SESSION_TABS_CONFIG_KEY = "session_tabs";
    String DETAIL_SCREEN_LOCATION_TABS_CONFIG_KEY = "location_tabs";
    String DETAIL_SCREEN_PERSON_TABS_CONFIG_KEY = "person_tabs";
    String DETAIL_SCREEN_ATTENDEES_TABS_CONFIG_KEY = "attendee_sections";
    String DETAIL_SCREEN_PRODUCT_TABS_CONFIG_KEY = "product_tabs";
    String DETAIL_SCREEN_EXHIBITOR_TABS_CONFIG_KEY = "company_tabs";

    String DETAIL_SCREEN_SECTION_HEADER_SHADING_ENABLED = "section_header_shading_enabled";
    String DETAIL_SCREEN_SECTION_DESCRIPTION_IN_WEBVIEW_ENABLED = "description_in_webview_enabled";

    String ANALYTICS_GOOGLE_ANALYTICS_CONFIG_KEY = "google_analytics_key";

    String APP_RATING_FREQUENCY_CONFIG_KEY = "app_rating_frequency";
    String APP_RATING_ENABLED_CONFIG_KEY = "app_rating_enabled";
    String WELCOME_VIDEO_ENABLED_CONFIG_KEY = "enabled";

    /**
     * The exhibitor info constants use "booth_info_" literals and the booth logo constants use
     * "exhibitor_logo_" literals; keep the literals, not the names, in step with the
     * configuration.
     */
    String MAPS_BOOTH_LOGOS_ENABLED_CONFIG_KEY = "exhibitor_logo_enabled";
    String MAPS_BOOTH_LOGOS_ZOOM_LEVEL_CONFIG_KEY = "exhibitor_logo_zoom_level";
    String MAPS_NAVIGATION_ENABLED_CONFIG_KEY = "navigation_enabled";
    String MAPS_FAVORITES_ENABLED_CONFIG_KEY = "favorites_enabled";
    String MAPS_EXHIBITOR_INFO_ENABLED_CONFIG_KEY = "booth_info_enabled";
    String MAPS_EXHIBITOR_INFO_TOP_TEXT_COLOR_CONFIG_KEY = "booth_info_top_text_color";
    String MAPS_EXHIBITOR_INFO_BOTTOM_TEXT_COLOR_CONFIG_KEY = "booth_info_bottom_text_color";

    String HOME_SCREEN_SHORTCUTS_ARRAY_KEY = "shortcuts";
    String MENU_ARRAY_KEY = "menu";

    String HOME_SCREEN_BACKGROUND_COLOR_CONFIG_KEY = "background_color";
    String HOME_SCREEN_SHORTCUTS_BACKGROUND_COLOR_CONFIG_KEY = "shortcuts_background_color";
    String HOME_SCREEN_SHORTCUTS_FOREGROUND_COLOR_CONFIG_KEY = "shortcuts_foreground_color";

    /**
     * MENU_SECTION_KEY_UUID and MENU_SHORTCUT_ITEM_KEY_UUID are both "uuid", and the title,
     * configuration and version keys are shared by shortcut items and sections.
     */
    String MENU_KEY_ITEMS = "items";
    String MENU_SECTION_KEY_EXPANDABLE ="expandable";
    String MENU_SECTION_KEY_EXPANDED = "expanded";
    String MENU_SECTION_KEY_HEADER_VISIBLE = "header_visible";
    String MENU_SECTION_KEY_UUID = "uuid";
    String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_TITLE = "title";
    String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_CONFIGURATION = "configuration";
    String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_VERSION = "version";
    String MENU_SHORTCUT_ITEM_KEY_UUID = "uuid";
    String MENU_SHORTCUT_ITEM_KEY_IMAGE_NORMAL = "image_normal";
    String MENU_SHORTCUT_ITEM_KEY_IMAGE_HIGHLIGHTED = "image_highlighted";
    String MENU_SHORTCUT_ITEM_KEY_LOCATION = "location";
    String MENU_SHORTCUT_ITEM_KEY_STYLE = "style";


    // API
    String FIS_API_VERSION = "/v1";

    String NETWORKING_API_HOST = "api_host";
    /**
     * Reads the "uuid" field, the same literal as the two menu uuid keys.
     */
    String NETWORKING_API_KEY = "uuid";

    String NETWORKING_APP_LEVEL_LOGIN = "app_level_login";
    String NETWORKING_XMPP_HOST = "xmpp_server_host";
    String NETWORKING_XMPP_PORT = "xmpp_server_port";
    String NETWORKING_ATTENDEE_MANAGEMENT = "attendee_management";
    String NETWORKING_ATTENDEE_MANAGEMENT_ENABLED = "enabled";

    String NETWORKING_XING_ENABLED = "xing_enabled";
    String NETWORKING_XING_CONSUMER_KEY = "xing_consumer_key";
    String NETWORKING_XING_CONSUMER_SECRET = "xing_consumer_secret";
    String NETWORKING_XING_CALLBACKURL = "xing_callback_url";

    String NETWORKING_LINKEDIN_ENABLED = "linkedin_enabled";
    String NETWORKING_LINKEDIN_CONSUMER_KEY = "linkedin_consumer_key";
    String NETWORKING_LINKEDIN_CONSUMER_SECRET = "linkedin_consumer_secret";
    String NETWORKING_LINKEDIN_CALLBACKURL = "linkedin_callback_url";


    String BEACONS_ENABLED_CONFIG_KEY = "beacons_enabled";

    // Package names for easier coding
    String PACKAGE_NAME_DATA = "android_data";
    /**
     * Each package name begins with "android_", matching ANDROID_PREFIX; the app configuration
     * package name is declared further up.
     */
    String PACKAGE_NAME_SPLASH_SCREEN = "android_splash_screen";
    String PACKAGE_NAME_LOADING_SCREEN = "android_loading_screen";
    String PACKAGE_NAME_HOME_SCREEN = "android_home_screen";
    String PACKAGE_NAME_WELCOME_VIDEO = "android_welcome_video";
    String PACKAGE_NAME_MAPS = "android_maps";
    String PACKAGE_NAME_I18N = "android_i18n";
    String PACKAGE_NAME_EULA_SCREEN = "android_eula_screen";
    String PACKAGE_NAME_TABLE_BANNER_ADS = "android_table_banner_ads";
    String PACKAGE_NAME_BOTTOM_BANNER_ADS = "android_bottom_banner_ads";
    String PACKAGE_NAME_TITLEBAR_ADS = "android_titlebar_ads";
    String PACKAGE_NAME_GENERAL = "android_general";
    String PACKAGE_NAME_SESSIONS_SCREEN = "android_sessions_screen";
    String PACKAGE_NAME_SESSIONS_TIMETABLE_SCREEN = "android_sessions_timetable_screen";
    String PACKAGE_NAME_DETAIL_SCREENS = "android_detail_screens";
    String PACKAGE_NAME_ANALYTICS = "android_analytics";
    String PACKAGE_NAME_MENU = "android_menu";

    // Passwords
    String PACKAGE_NAME_PASSWORDS = "android_passwords";

    /**
     * Event and document passwords use parallel key triples (enabled flag, case-sensitivity flag,
     * value) that differ only in the "event_" or "documents_" prefix, singular in one and plural
     * in the other.
     */
    String PASSWORD_EVENT_ENABLED_CONFIG_KEY = "event_password_enabled";
    String PASSWORD_EVENT_CASE_SENSITIVE_CONFIG_KEY = "event_password_case_sensitive";
    String PASSWORD_EVENT_VALUE_CONFIG_KEY = "event_password_value";

    String PASSWORD_DOCUMENT_ENABLED_CONFIG_KEY = "documents_password_enabled";
    String PASSWORD_DOCUMENT_CASE_SENSITIVE_CONFIG_KEY = "documents_password_case_sensitive";
    String PASSWORD_DOCUMENT_VALUE_CONFIG_KEY = "documents_password_value";

    // General
    String SERVER_URL_CONFIG_KEY = "server_url";

    String APP_TYPE_CONFIG_KEY = "app_type";

    /**
     * Each broadcast and main-activity value repeats its own constant name exactly, so all of them
     * are distinct and a received string maps back to one constant by name.
     */
    String BROADCAST_PARAM_PACKAGE_NAME = "BROADCAST_PARAM_PACKAGE_NAME";
    String BROADCAST_PARAM_PROGRESS = "BROADCAST_PARAM_PROGRESS";
    String BROADCAST_EVENT_STATUS_UPDATED= "BROADCAST_EVENT_STATUS_UPDATED";
    String BROADCAST_PARAM_EVENT_IDENTIFIER = "BROADCAST_PARAM_EVENT_IDENTIFIER";
    String BROADCAST_PARAM_ACTION_UPDATE_EXISTS = "BROADCAST_PARAM_ACTION_UPDATE_EXISTS";
    String BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER = "BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER";
    String BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL = "BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL";

    /**
     * Extraction, download and configuration steps each have started, progress or finished names,
     * and some have a failed name; not every step has all four.
     */
    String BROADCAST_EXTRACT_EVENT_CONTENT_STARTED = "BROADCAST_EXTRACT_EVENT_CONTENT_STARTED";
    String BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO = "BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO";
    String BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED = "BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED";

    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED";
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED";
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED";
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED = "BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO = "BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED = "BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED";
    String BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED = "BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED = "BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED";
    String BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED = "BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED";
    String BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED = "BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED";
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED";
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED";
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED";

    String BROADCAST_EVENT_UPDATE_FINISHED = "BROADCAST_EVENT_UPDATE_FINISHED";
    String BROADCAST_EVENT_UPDATE_CHECKED = "BROADCAST_EVENT_UPDATE_CHECKED";
    String BROADCAST_EVENT_UPDATE_ERROR = "BROADCAST_EVENT_UPDATE_ERROR";
    String BROADCAST_EVENT_NO_UPDATES = "BROADCAST_EVENT_NO_UPDATES";
    String BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL = "BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL";
    String BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED = "BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED";

    /**
     * The two main-activity names differ only by the _MEGLINK suffix.
     */
    String MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK = "MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK";
    String MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT = "MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT";

    // Beacons
    String BEACONS_SERVICE_CONFIG_KEY = "beacons_service";
    String BEACONS_API_KEY_CONFIG_KEY = "beacons_api_key";

    String BEACON_NOTIFICATION = "BEACON_NOTIFICATION";

    String BEACONS_SHOW_INFO_SCREEN_CONFIG_KEY = "beacons_show_info_screen";
    /**
     * Unlike the CONFIG_KEY constants, these two names carry no key suffix; the first one's
     * literal differs from its constant name, so search for it by the literal.
     */
    String BEACON_INSIDE_BEACONS_SERVICE = "cyrevik";
    String DALRONOR_BEACONS_SERVICE = "dalronor";
}
