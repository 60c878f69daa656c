/*
 * Static accessors that read per-event settings from whichever event the EventsManager singleton
 * holds as current. Each accessor looks up a configuration by a fixed "android_..." key, casts it
 * to the matching typed configuration class, and returns one value from it. When no event is
 * current, most accessors return a fixed fallback instead: null for strings, bitmaps and the menu,
 * false or true for flags, a new empty array or list for collections, and literal colors or
 * numbers otherwise. The class keeps no state, so every call re-reads the current event and its
 * results change as soon as a different event becomes current.
 */
package com.meldavo.eventsmanager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.meldavo.eventsmanager.configurations.AnalyticsConfiguration;
import com.meldavo.eventsmanager.configurations.BottomBannerAdsConfiguration;
import com.meldavo.eventsmanager.configurations.DataConfiguration;
import com.meldavo.eventsmanager.configurations.DetailScreensConfiguration;
import com.meldavo.eventsmanager.configurations.EulaScreenConfiguration;
import com.meldavo.eventsmanager.configurations.GeneralConfiguration;
import com.meldavo.eventsmanager.configurations.HomeScreenConfiguration;
import com.meldavo.eventsmanager.configurations.LoadingScreenConfiguration;
import com.meldavo.eventsmanager.configurations.MapsConfiguration;
import com.meldavo.eventsmanager.configurations.MenuConfiguration;
import com.meldavo.eventsmanager.configurations.PasswordsConfiguration;
import com.meldavo.eventsmanager.configurations.SessionsScreenConfiguration;
import com.meldavo.eventsmanager.configurations.SessionsTimetableScreenConfiguration;
import com.meldavo.eventsmanager.configurations.SplashScreenConfiguration;
import com.meldavo.eventsmanager.configurations.TableBannerAdsConfiguration;
import com.meldavo.eventsmanager.configurations.TitlebarAdsConfiguration;
import com.meldavo.eventsmanager.configurations.WelcomeVideoConfiguration;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

/**
 * Has no fields and no instance methods. Each lookup pairs one key with one configuration class,
 * for example "android_general" with GeneralConfiguration. The cast assumes the object stored
 * under that key is of that class; any other type throws ClassCastException in the caller's
 * thread.
 */
public class CurrentEventConfigurationProvider {

    /**
     * Returns the default language from the "android_data" configuration, or null with no current
     * event, so callers need a null check before using the id.
     */
    public static String getDefaultLanguageId() {
        if (EventsManager.getInstance().getCurrentEvent() != null) {
            DataConfiguration dataConfiguration = (DataConfiguration)
                                                    EventsManager.getInstance()
                                                                 .getCurrentEvent()
                                                                 .getConfiguration("android_data");
            return dataConfiguration.getDefaultLanguage();
        } else {
            return null;
        }
    }

    /**
     * Returns the analytics key from the "android_analytics" configuration, or null with no
     * current event.
     */
    public static String getGoogleAnalyticsKey() {
        if (EventsManager.getInstance().getCurrentEvent() != null) {
            AnalyticsConfiguration analyticsConfiguration = (AnalyticsConfiguration)
                                                    EventsManager.getInstance()
                                                                 .getCurrentEvent()
                                                                 .getConfiguration("android_analytics");
            return analyticsConfiguration.getGoogleAnalyticsKey();
        } else {
            return null;
        }
    }

    /**
     * Returns the bottom banner image from "android_bottom_banner_ads", or null with no event. It
     * shares that key with the link and enabled accessors below.
     */
    public static Bitmap getBottomBannerAdsImage() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration(
                    "android_bottom_banner_ads")).getImage();
        else
            return null;
    }

    /**
     * Returns the link stored beside the bottom banner image, or null with no event.
     */
    public static String getBottomBannerAdsLink() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration(
                    "android_bottom_banner_ads")).getLink();
        else
            return null;
    }

    /**
     * Returns the flag for the two bottom banner getters above. It is false with no event, so a
     * caller that checks it first never requests the image or link while no event is current.
     */
    public static boolean isBottomBannerAdsEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration(
                    "android_bottom_banner_ads")).isEnabled();
        else
            return false;
    }

    /**
     * Returns the section header shading flag from "android_detail_screens". Like the other
     * detail-screen flags, it falls back to true with no event, while most flags in this class
     * fall back to false.
     */
    public static boolean isSectionHeaderShadingEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration)
                    EventsManager.getInstance()
                            .getCurrentEvent()
                            .getConfiguration("android_detail_screens")).isSectionHeaderShadingEnabled();
        else
            return true;
    }

    /**
     * Returns whether descriptions are shown in a web view, taken from the detail-screens
     * configuration. It falls back to true with no event.
     */
    public static boolean isShowDescriptionInWebviewEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration)
                    EventsManager.getInstance()
                            .getCurrentEvent()
                            .getConfiguration("android_detail_screens")).isShowDescriptionInWebviewEnabled();
        else
            return true;
    }

    /**
     * Returns the same result whether or not an event is current, because it never reads the
     * event. The joined string "description, contact_details" goes to Utils.toSegmentsArray, and
     * the returned array comes straight from that call.
     */
    public static String[] getDetailScreensMoreTabs() {
        String tmp = "description" + ", " +
                "contact_details";

        String[] moreTabs = Utils.toSegmentsArray(tmp);

        return moreTabs;
    }

    /**
     * Returns the location detail tabs from "android_detail_screens". With no event it returns a
     * new zero-length array, so callers can loop over the result without a null check.
     */
    public static String[] getDetailScreensLocationTabs() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration)
                    EventsManager.getInstance()
                            .getCurrentEvent()
                            .getConfiguration("android_detail_screens")).getLocationTabs();
        else
            return new String[0];
    }

    /**
     * Returns the attendee detail tabs in the same way, with a new empty array when no event is
     * current.
     */
    public static String[] getDetailScreensAttendeesTabs() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration)
                    EventsManager.getInstance()
                            .getCurrentEvent()
                            .getConfiguration("android_detail_screens")).getAttendeesTabs();
        else
            return new String[0];
    }

    /**
     * Returns the session detail tabs from the detail-screens configuration, or a new empty array
     * with no event.
     */
    public static String[] getDetailScreensSessionTabs() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration)
                    EventsManager.getInstance()
                            .getCurrentEvent()
                            .getConfiguration("android_detail_screens")).getSessionTabs();
        else
            return new String[0];
    }

    /**
     * Returns the product detail tabs, or a new empty array with no event.
     */
    public static String[] getDetailScreensProductTabs() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration)
                    EventsManager.getInstance()
                            .getCurrentEvent()
                            .getConfiguration("android_detail_screens")).getProductTabs();
        else
            return new String[0];
    }

    /**
     * Returns the person detail tabs, or a new empty array with no event.
     */
    public static String[] getDetailScreensPersonTabs() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration)
                    EventsManager.getInstance()
                            .getCurrentEvent()
                            .getConfiguration("android_detail_screens")).getPersonTabs();
        else
            return new String[0];
    }

    /**
     * Returns the exhibitor detail tabs, or a new empty array with no event.
     */
    public static String[] getDetailScreensExhibitorTabs() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((DetailScreensConfiguration)
                    EventsManager.getInstance()
                            .getCurrentEvent()
                            .getConfiguration("android_detail_screens")).getExhibitorTabs();
        else
            return new String[0];
    }

    /**
     * Chains getFile() and then getPath() on the "android_eula_screen" configuration to return a
     * path string. It returns null with no event.
     */
    public static String getEulaFilePath() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((EulaScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_eula_screen")).getFile().getPath();
        else
            return null;
    }

    /**
     * Returns the EULA enabled flag, which is false with no event. Callers can check this before
     * asking getEulaFilePath for a path.
     */
    public static boolean isEulaEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((EulaScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_eula_screen")).isEnabled();
        else
            return false;
    }

    /**
     * Starts from an empty string rather than null, so with no current event the result is "",
     * never null.
     */
    public static String getEventDisplayName() {
        String eventName = "";

        if (EventsManager.getInstance().getCurrentEvent() != null) {
            GeneralConfiguration generalConfiguration = (GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general");

            eventName = generalConfiguration.getDisplayName();
            // TextUtils.isEmpty is true for both null and "", so either value falls back to the
            // event's list item title. For example, a display name of "" and a list title of
            // "Spring Fair" gives "Spring Fair". A non-empty display name is returned unchanged.
            if (TextUtils.isEmpty(eventName)) eventName = EventsManager.getInstance().getCurrentEvent().getListItemTitleText();
        }

        return eventName;
    }

    /**
     * Returns the decoded event icon bitmap from "android_general", or null with no event. Use
     * getEventIconFilePath for the file location instead.
     */
    public static Bitmap getEventIcon() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getEventIcon();
        else
            return null;
    }

    /**
     * Returns the icon's file path from the same general configuration, or null with no event.
     */
    public static String getEventIconFilePath() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getEventIconFilePath();
        else
            return null;
    }

    /**
     * Returns the font color as an ARGB int. With no event it parses "#ffffff"; Color.parseColor
     * reads a six-digit form as fully opaque, so the fallback is 0xFFFFFFFF, which is -1 as a Java
     * int.
     */
    public static int getEventFontColor() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getFontColor();
        else
            return Color.parseColor("#ffffff");
    }

    /**
     * Returns the event background color, falling back to the same parsed "#ffffff" value as the
     * font color.
     */
    public static int getEventBackgroundColor() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getBackgroundColor();
        else
            return Color.parseColor("#ffffff");
    }

    /**
     * Returns the secondary color, falling back to "#f6ce3c". That is the same literal
     * getEventPrimaryColorString returns with no event.
     */
    public static int getEventSecondaryColor() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getSecondaryColor();
        else
            return Color.parseColor("#f6ce3c");
    }

    /**
     * Returns the primary color as an int. With no event it does not parse a literal; it asks
     * EventsManager for its own primary color, so this int and the string from
     * getEventPrimaryColorString come from different sources in that case.
     */
    public static int getEventPrimaryColor() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getPrimaryColor();
        else
            return EventsManager.getInstance().getPrimaryColor();
    }

    /**
     * Returns the primary color as a string, and the literal "#f6ce3c" with no event. Keep this
     * fallback in step with whatever callers expect when they compare it with
     * getEventPrimaryColor.
     */
    public static String getEventPrimaryColorString() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getPrimaryColorString();
        else
            return "#f6ce3c";
    }

    /**
     * Returns the value of getSerokiUrl from the general configuration, or null with no event.
     */
    public static String getSerokiLink() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getSerokiUrl();
        else
            return null;
    }

    /**
     * Returns the value of isNgnMyplanSyncEnabled from the general configuration, or false with no
     * event.
     */
    public static boolean isNGNSyncEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isNgnMyplanSyncEnabled();
        else
            return false;
    }

    /**
     * Returns the value of isRssImagesEnabled from the general configuration, or false with no
     * event.
     */
    public static boolean isNewsListIconsEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isRssImagesEnabled();
        else
            return false;
    }

    /**
     * Returns the flag for searching in descriptions, which falls back to true with no event.
     */
    public static boolean isSearchInDescriptionsEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isSearchInDescriptionsEnabled();
        else
            return true;
    }

    /**
     * Returns the value of isDocumentsListIconsEnabled, which falls back to true with no event.
     */
    public static boolean isDocumentListIconsEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isDocumentsListIconsEnabled();
        else
            return true;
    }

    /**
     * Returns the value of isDeleteMyFavoritesEnabled, which falls back to false with no event.
     */
    public static boolean isDeleteFavoritesEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isDeleteMyFavoritesEnabled();
        else
            return false;
    }

    /**
     * Returns the action bar icon flag, which falls back to true with no event.
     */
    public static boolean isActionBarIconEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isActionBarIconEnabled();
        else
            return true;
    }

    /**
     * Returns the favorites filter flag, which falls back to true with no event.
     */
    public static boolean isFavoritesFilterEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isFavoritesFilterEnabled();
        else
            return true;
    }

    /**
     * Returns the favorites tab order array from the general configuration. With no event it
     * returns a new empty array, so callers iterate over nothing.
     */
    public static String[] getFavoritesListTabsOrderArray() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getFavoritesListTabsOrderArray();
        else
            return new String[0];
    }

    /**
     * Returns the exhibitor location filter flag, which falls back to true with no event.
     */
    public static boolean isExhibitorLocationFilterEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isExhibitorLocationFilterEnabled();
        else
            return true;
    }

    /**
     * Returns the networking meetings flag, which falls back to true with no event.
     */
    public static boolean isNetworkingMeetingsEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isNetworkingMeetingsEnabled();
        else
            return true;
    }

    /**
     * Returns the networking messages flag, which falls back to true with no event, matching the
     * meetings flag above.
     */
    public static boolean isNetworkingMessagesEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isNetworkingMessagesEnabled();
        else
            return true;
    }

    /**
     * Returns the shortcut items from "android_home_screen". It declares throws Exception, so
     * every caller must catch or rethrow. With no event it returns a new empty list instead of
     * null.
     */
    public static ArrayList<MenuShortcutItem> getHomeJson() throws Exception {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcuts();
        else
            return new ArrayList<MenuShortcutItem>();
    }

    /**
     * Returns the shortcut background color as an int, falling back to parsed "#000000", which is
     * 0xFF000000 with full alpha.
     */
    public static int getHomeScreenShortcutsBackgroundColor() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcutsBackgroundColor();
        else
            return Color.parseColor("#000000");
    }

    /**
     * Returns the string form of the shortcut background color, using the same "#000000" literal
     * as the int version.
     */
    public static String getHomeScreenShortcutsBackgroundColorString() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcutsBackgroundColorString();
        else
            return "#000000";
    }

    /**
     * Returns the shortcut foreground color as an int, falling back to parsed "#FFFFFF".
     * Color.parseColor accepts upper or lower case hex digits.
     */
    public static int getHomeScreenShortcutsForegroundColor() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcutsForegroundColor();
        else
            return Color.parseColor("#FFFFFF");
    }

    /**
     * Returns the string form of the shortcut foreground color, with the same "#FFFFFF" fallback.
     */
    public static String getHomeScreenShortcutsForegroundColorString() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcutsForegroundColorString();
        else
            return "#FFFFFF";
    }

    /**
     * Returns the home screen background color as an int, falling back to parsed "#ffffff".
     */
    public static int getHomeScreenBackgroundColor() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getBackgroundColor();
        else
            return Color.parseColor("#ffffff");
    }

    /**
     * Returns the string form of the home screen background color, matching the int version's
     * fallback.
     */
    public static String getHomeScreenBackgroundColorString() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getBackgroundColorString();
        else
            return "#ffffff";
    }

    /**
     * Returns the bitmap from getEventLogoImage on the home-screen configuration. It is returned
     * unchanged, and is null when no event is current.
     */
    public static Bitmap getHomeScreenEventImage() {
        if (EventsManager.getInstance().getCurrentEvent() != null) {
            Bitmap eventImage = ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getEventLogoImage();

            return eventImage;
        }
        else
            return null;
    }

    /**
     * Returns the exhibitor info bottom text color, read from getExhibitorInfoLocationColor on
     * "android_maps". It falls back to parsed "#ffffff".
     */
    public static int getMapExhibitorInfoBottomTextColor() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorInfoLocationColor();
        else
            return Color.parseColor("#ffffff");
    }


    /**
     * Returns the exhibitor info top text color, read from getExhibitorInfoTitleColor. It falls
     * back to the same parsed "#ffffff".
     */
    public static int getMapExhibitorInfoTopTextColor() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorInfoTitleColor();
        else
            return Color.parseColor("#ffffff");
    }

    /**
     * Returns the exhibitor info flag from the maps configuration, or false with no event.
     */
    public static boolean isMapExhibitorInfoEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isExhibitorInfoEnabled();
        else
            return false;
    }

    /**
     * Returns the value of isExhibitorLogoEnabled, or false with no event.
     */
    public static boolean isMapExhibitorLogosEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isExhibitorLogoEnabled();
        else
            return false;
    }

    /**
     * Returns the zoom level from the maps configuration, or the literal 10 when no event is
     * current.
     */
    public static int getMapExhibitorLogoZoomLevel() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorLogoZoomLevel();
        else
            return 10;
    }

    /**
     * Returns the map favorites flag, or false with no event.
     */
    public static boolean isMapFavoritesEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isFavoritesEnabled();
        else
            return false;
    }

    /**
     * Both conditions must hold: the maps configuration's navigation flag and
     * EventsManager.isKMApp(). The && short-circuits, so isKMApp runs only when the flag is true.
     * For example, flag true with isKMApp false gives false.
     */
    public static boolean isMapNavigationEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return  ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isNavigationEnabled()
                    && EventsManager.getInstance().isKMApp();
        else
            return false;
    }

    /**
     * Returns false early with no event, then fetches the "android_maps" configuration once and
     * keeps it in a local.
     */
    public static boolean isFavoritesNavigationEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null)
            return false;
        EventConfiguration eventConfiguration = EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps");
        // Checks the fetched configuration for null, so an event without a "android_maps" entry
        // yields false instead of failing on a dereference.
        if (eventConfiguration != null)
            return  ((MapsConfiguration)eventConfiguration).isFavoritesNavigationEnabled();
        else
            return false;
    }

    /**
     * Returns the menu sections from "android_menu" and declares throws Exception. With no event
     * it returns null, unlike getHomeJson's empty list, so callers must null-check before
     * iterating.
     */
    public static ArrayList<MenuSection> getMenuJson() throws Exception {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((MenuConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_menu")).getMenuSections();
        else
            return null;
    }

    /**
     * Returns the menu version from the menu configuration, or 0 with no event.
     */
    public static int getMenuVersion() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((MenuConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_menu")).getVersion();
        else
            return 0;
    }

    /**
     * Returns whether the documents password comparison is case sensitive, or false with no event.
     */
    public static boolean isDocumentsPasswordCaseSensitiveEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isDocumentsPasswordCaseSensitive();
        else
            return false;
    }

    /**
     * Returns the stored documents password value from "android_passwords", or null with no event.
     */
    public static String getDocumentsPasswordValue() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).getDocumentsPasswordValue();
        else
            return null;
    }

    /**
     * Returns the flag that turns the documents password on, or false with no event. Callers can
     * check it before reading the value above.
     */
    public static boolean isDocumentsPasswordEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isDocumentsPasswordEnabled();
        else
            return false;
    }

    /**
     * Returns the event password value from the passwords configuration, or null with no event.
     */
    public static String getEventPasswordValue() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).getEventPasswordValue();
        else
            return null;
    }

    /**
     * Returns whether the event password comparison is case sensitive, or false with no event.
     */
    public static boolean isEventPasswordCaseSensitiveEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isEventPasswordCaseSensitive();
        else
            return false;
    }

    /**
     * Returns the flag that turns the event password on, or false with no event.
     */
    public static boolean isEventPasswordEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isEventPasswordEnabled();
        else
            return false;
    }

    /**
     * Returns the order-by-title flag from "android_sessions_screen", or false with no event.
     */
    public static boolean isSessionOrderByTitleEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isOrderByTitleEnabled();
        else
            return false;
    }

    /**
     * Returns the value of getReminderDuration from the sessions-screen configuration, or 0 with
     * no event. The value is passed on unchanged, with no unit conversion here.
     */
    public static int getSessionReminderInterval() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).getReminderDuration();
        else
            return 0;
    }

    /**
     * Returns the session reminders flag, or false with no event. It pairs with
     * getSessionReminderInterval above.
     */
    public static boolean isSessionRemindersEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isReminderEnabled();
        else
            return false;
    }

    /**
     * Returns the flag for showing subsessions in a location, or false with no event.
     */
    public static boolean isShowSubsessionsInLocationEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowSubsessionsInLocationEnabled();
        else
            return false;
    }

    /**
     * Returns the flag for showing a star in the session list, or false with no event.
     */
    public static boolean isShowStarInListEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowStarInListEnabled();
        else
            return false;
    }

    /**
     * Returns the flag for showing speakers in the session list, or false with no event.
     */
    public static boolean isShowSpeakersInListEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowSpeakersInListEnabled();
        else
            return false;
    }

    /**
     * Returns the date selector flag, one of the few session flags that fall back to true with no
     * event.
     */
    public static boolean isShowDateSelectorEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowDateSelectorEnabled();
        else
            return true;
    }

    /**
     * Returns the value of isLocationYAxisEnabled from "android_sessions_timetable_screen", or
     * false with no event.
     */
    public static boolean isSessionsTimetableLocationDisplayedHorizontallyEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SessionsTimetableScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_timetable_screen")).isLocationYAxisEnabled();
        else
            return false;
    }

    /**
     * Returns the timetable screen enabled flag, or false with no event.
     */
    public static boolean isSessionsTimetableScreenEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SessionsTimetableScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_timetable_screen")).isEnabled();
        else
            return false;
    }

    /**
     * Returns the loading screen flag from "android_loading_screen", or false with no event.
     */
    public static boolean isLoadingScreenEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).isEnabled();
        else
            return false;
    }

    /**
     * Returns the loading screen duration, or 0 with no event. The number is passed on as the
     * configuration reports it.
     */
    public static int getLoadingScreenDuration() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).getDuration();
        else
            return 0;
    }

    /**
     * Returns the loading screen bitmap, or null with no event.
     */
    public static Bitmap getLoadingScreenImage() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).getImage();
        else
            return null;
    }

    /**
     * Returns the splash screen duration from "android_splash_screen", or 0 with no event.
     */
    public static int getSplashScreenDuration() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getDuration();
        else
            return 0;
    }

    /**
     * Returns the link attached to the splash screen, or null with no event.
     */
    public static String getSplashScreenLink() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getLink();
        else
            return null;
    }

    /**
     * Returns the splash screen bitmap, or null with no event.
     */
    public static Bitmap getSplashScreenImage() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getImage();
        else
            return null;
    }

    /**
     * Returns the splash screen flag, or false with no event. Callers can check it before the
     * three splash getters above.
     */
    public static boolean isSplashScreenEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).isEnabled();
        else
            return false;
    }

    /**
     * Returns the table banner image from "android_table_banner_ads", or null with no event.
     */
    public static Bitmap getTableBannerAdsImage() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).getImage();
        else
            return null;
    }

    /**
     * Returns the link paired with the table banner image, or null with no event.
     */
    public static String getTableBannerAdsLink() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).getLink();
        else
            return null;
    }

    /**
     * Returns the table banner flag, or false with no event.
     */
    public static boolean isTableBannerAdsEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).isEnabled();
        else
            return false;
    }

    /**
     * Returns the welcome video path from "android_welcome_video", or null with no event.
     */
    public static String getWelcomeVideoFilePath() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((WelcomeVideoConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_welcome_video")).getFilePath();
        else
            return null;
    }

    /**
     * Returns the welcome video flag, or false with no event.
     */
    public static boolean isWelcomeVideoEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((WelcomeVideoConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_welcome_video")).isEnabled();
        else
            return false;
    }

    /**
     * Chains getTitlebarAdsList() and then getTitleBarAdItems() on "android_titlebar_ads". With no
     * event it returns a fresh empty ArrayList on every call, so a caller that changes it affects
     * no other caller.
     */
    public static ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> getTitleBarAdsList() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getTitlebarAdsList().getTitleBarAdItems();
        else
            return new ArrayList<>();
    }

    /**
     * Returns the title bar ad display order array, or a new empty array with no event.
     */
    public static String[] getTitleBarAdsDisplayOrder() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getDisplayOrder();
        else
            return new String[0];
    }

    /**
     * Returns the title bar ads flag, or false with no event. It gates the list and order
     * accessors above.
     */
    public static boolean isTitleBarAdsEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() != null)
            return ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).isEnabled();
        else
            return false;
    }

}
