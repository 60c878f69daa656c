/*
 * Records whether the EULA screen is shown for an event, read from the "config" object, and
 * locates the "eula.html" page in the android_eula_screen package.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

// This class is EULA Screen configuration file
public class EulaScreenConfiguration extends EventConfiguration {
    private boolean enabled;

    public EulaScreenConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = "android_eula_screen";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }
        JSONObject config = configuration.getJSONObject("config");
        // getBoolean throws JSONException if "enabled" is missing or not a boolean.
        enabled = config.getBoolean("enabled");
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns whatever PackageManager finds for "eula.html", which is null when it finds nothing.
     */
    public File getFile() {
        File eulaFile = PackageManager.getInstance().getFile(eventIdentifier, packageName,
                                                             "eula.html");
        if (eulaFile == null) {
            eulaFile = null;
        }
        return eulaFile;
    }
}
