/*
 * Loads the event's translations. Each filename listed under "files" is resolved in the
 * android_i18n package, read as a JSON object, and stored in a map keyed by the filename without
 * ".json". The map stays null until a configuration is read and is rebuilt from scratch on each
 * read.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This class is i18n configuration file
public class I18nConfiguration extends EventConfiguration {
    private HashMap<String, JSONObject> localizations;

    public I18nConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = "android_i18n";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }
        JSONArray languageFilenames = configuration.getJSONArray("files");
        localizations = new HashMap<String, JSONObject>();

        for(int i = 0; i < languageFilenames.length(); i++) {
            String languageFilename = languageFilenames.getString(i);
            // For example, "en.json" is stored under "en"; every ".json" occurrence is removed,
            // not only a trailing one.
            String languageId = languageFilename.replace(".json", "");

            File languageFile = PackageManager.getInstance().getFile(eventIdentifier, packageName,
                                                                     languageFilename);
            // A file that cannot be read or parsed is stored as a null value, so a language key
            // can exist with no localizations. This includes a null file from PackageManager,
            // whose getPath call fails inside the try.
            JSONObject localizationsOfLanguage = getLocalizationsFromFile(languageFile);
            localizations.put(languageId, localizationsOfLanguage);
        }
    }

    private JSONObject getLocalizationsFromFile(File languageFile) {
        try {
            FileInputStream fileInputStream = new FileInputStream(languageFile.getPath());
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(fileInputStream));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are rejoined with newlines because readLine strips line endings; bytes are
            // decoded with the platform default charset.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();
            fileInputStream.close();
            return new JSONObject(stringBuilder.toString());

        } catch (Exception exception) {
            LoggingUtils.logMessage("Get localizations from file error.", exception);
            return null;
        }
    }

    public HashMap<String, JSONObject> getLocalizations() { return localizations; }
}
