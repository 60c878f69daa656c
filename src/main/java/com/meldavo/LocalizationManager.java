package com.meldavo;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.I18nConfiguration;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Application localization manager
 */
public class LocalizationManager {

    /**
     * Fetch a localized string text value or return a default value
     * based on a application string resource
     *
     * @param string Application string identifier
     *
     * @return Localized or a value of the string resource file
     */
    public static String getString(String string) {
        // Starts as the key itself, so the key is returned when neither the event translations nor
        // the resources have it.
        String stringToReturn = string;

        try {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();

            // With no current event only the app resources are consulted.
            if (currentEvent == null) {
                stringToReturn = getStringResourceByName(stringToReturn);
            } else {
                //JSON object where all translations are
                I18nConfiguration i18nConfiguration = (I18nConfiguration) currentEvent.getConfiguration("android_i18n");

                // the language chosen in the settings ("English", "Deutsch") wins over the device's
                String selectedLanguage = EventsManager.getEventSharedPreferences(MultiEventsApplication.getAppContext()).getString("selectedLanguage", null);
                String currentLanguageId = selectedLanguage != null ? selectedLanguage.substring(0, 2).toLowerCase() : Locale.getDefault().getLanguage();

                //try to fetch an object in current language. If there is no entry, default language translation is fetched
                JSONObject localizations = i18nConfiguration.getLocalizations().get(currentLanguageId);
                // Falls back to the default language when the device language has no entry.
                if (localizations == null) {
                    localizations = i18nConfiguration.getLocalizations().get(CurrentEventConfigurationProvider.getDefaultLanguageId());
                }

                // getString throws for a missing key; the catch below then falls back to the app
                // resources.
                stringToReturn = localizations.getString(string);
            }

        } catch (Exception e) {
            // Any failure here (missing configuration, no localizations, missing key) ends in the
            // resource lookup.
            stringToReturn = getStringResourceByName(stringToReturn);
        }

        return stringToReturn;
    }

    /**
     * Fetch the value of the application string resources
     *
     * @param string Value required to be fetched
     *
     * @return Application string resource
     */
    private static String getStringResourceByName(String string) {
        try {
            String packageName = MultiEventsApplication.getAppContext().getPackageName();
            // getIdentifier returns 0 for an unknown name; getString(0) then throws and the
            // original text is kept.
            int resId = MultiEventsApplication.getAppContext().getResources().getIdentifier(string, "string", packageName);
            string = MultiEventsApplication.getAppContext().getString(resId);

        } catch (Exception ignored) {
            // if there is no string (name) in translations, the original key will remain as result
        }

        return string;
    }
}
