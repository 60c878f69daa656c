/*
 * Describes the event's database package. populateConfigurationValues records the listed database
 * files and the default language, getDatabaseName picks a per-language filename from that list,
 * and getFile resolves that name through PackageManager. The per-language choice only happens
 * while the files list is non-empty, and the list is emptied when "available_languages" is absent,
 * so such events use "database.sqlite".
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This class is Data configuration file
public class DataConfiguration extends EventConfiguration {
    String defaultDatabaseName;
    String defaultLanguage;
    ArrayList<String> availableDatabases;

    public DataConfiguration (String eventIdentifier) {
        super(eventIdentifier);
        availableDatabases = new ArrayList<String>();
        packageName = "android_data";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }
        JSONArray databaseFiles = configuration.getJSONArray("files");

        // The list is cleared before refilling so that reading the configuration a second time
        // does not duplicate entries.
        availableDatabases.clear();

        for (int i = 0; i < databaseFiles.length(); i++) {
            // Each entry is cast to String, so a non-string element in "files" throws
            // ClassCastException.
            availableDatabases.add((String) databaseFiles.get(i));
        }
        JSONObject config = configuration.getJSONObject("config");

        defaultLanguage = "";
        defaultDatabaseName = "database.sqlite";
        if (config.has("available_languages")) {
            JSONObject availableLanguages = config.getJSONObject("available_languages");

            // When "available_languages" is present, "default_language" is required and must be a
            // key of that object, or getString throws JSONException.
            defaultLanguage = config.getString("default_language");
            defaultDatabaseName = availableLanguages.getString(defaultLanguage);
        }
        else {
            availableDatabases.clear();
        }
    }

    /**
     * Returns false when getFile returns no file.
     */
    public boolean databaseExist() {
        File dbFile = getFile();
        return dbFile != null && dbFile.exists();
    }

    public String getDefaultLanguage() { return defaultLanguage; }

    public ArrayList<String> getAvailableDatabases() {
        return availableDatabases;
    }

    public String getDefaultDatabaseName() {
        return defaultDatabaseName;
    }

    public String getDatabasePath() {
        return getFile().getPath();
    }

    public File getDatabaseFile() {
        return getFile();
    }

    public String getDatabaseName() {
        String databaseFilename = "database.sqlite";

        // For example, if the device language is "de", the result is "database_de.sqlite" when
        // that name is listed. Otherwise, with default language "en", the result is
        // "database_en.sqlite", even when that name is not in the list.
        if( getAvailableDatabases().size() > 0 ) {
            databaseFilename = "database.sqlite";
            String databaseFilenameDeviceLanguage = databaseFilename.replace("database", "database_" +
                    Utils.getDeviceDefaultLanguage());
            String databaseFilenameDefaultLanguage = databaseFilename.replace("database", "database_" + defaultLanguage);

            if(getAvailableDatabases().contains(databaseFilenameDeviceLanguage)) {
                databaseFilename = databaseFilenameDeviceLanguage;
            }
            else {
                databaseFilename = databaseFilenameDefaultLanguage;
            }
        }

        return databaseFilename;
    }

    /**
     * Resolves getDatabaseName against this event's android_data package and returns null when
     * PackageManager finds no file.
     */
    public File getFile() {
        File databaseFile = PackageManager.getInstance().getFile(eventIdentifier, packageName,
                                                                 getDatabaseName());
        if (databaseFile == null) {
            databaseFile = null;
        }
        return databaseFile;
    }
}
