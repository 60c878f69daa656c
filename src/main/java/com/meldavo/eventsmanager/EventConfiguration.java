/*
 * Base for per-package configuration objects: each loads its package's JSON through PackageManager
 * and reads a version from it. update always runs the same order: load the file, set the version,
 * then let a subclass read its own values from the freshly loaded object.
 */
package com.meldavo.eventsmanager;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EventConfiguration {
    protected String eventIdentifier;
    protected String packageName; // e.g. android_general
    protected int version;
    protected JSONObject configuration;
    /**
     * Once set by resetVersion, nothing in this class clears it, so every later update reports
     * version 0.
     */
    protected boolean resetVersion;

    public EventConfiguration(String identifier) {
        this.eventIdentifier = identifier;
        // Set by subclasses
        this.packageName = null;
        this.configuration = null;
        this.resetVersion = false;
    }

    public void update() {
        loadConfigurationFile();
        setConfigurationVersion();
        try {
            // A JSON error raised by a subclass is printed and swallowed, leaving the version
            // already set.
            populateConfigurationValues();
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }
    }

    private void loadConfigurationFile() {
        this.configuration = PackageManager.getInstance().getSubpackageConfiguration(eventIdentifier, packageName);
    }


    protected void populateConfigurationValues() throws JSONException {
        // Override in subclasses
    }

    private void setConfigurationVersion() {
        // The version is 0 when no configuration was loaded, when a reset was requested, or when
        // the file lacks an integer "version".
        if (this.configuration != null) {
            if (!this.resetVersion) {
                this.version = getVersionFromConfiguration(this.configuration);
            } else {
                this.version = 0;
            }
        } else {
            this.version = 0;
        }
    }

    private int getVersionFromConfiguration(JSONObject configuration) {
        int configVersion = 0;
        try {
            configVersion = configuration.getInt("version");
        } catch (JSONException jsonEx) {
            LoggingUtils.logMessage("Error Get Event Configuration Version", jsonEx);
        }
        return configVersion;
    }

    public void resetVersion() {
        this.resetVersion = true;
    }
}
