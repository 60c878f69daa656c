/*
 * Reads two password gates from the "android_passwords" package config: one for the event and one
 * for its documents. Plain getters return the stored fields. The two enabled flags are required
 * keys, while case sensitivity and the value are optional and default to false and the empty
 * string.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordsConfiguration extends EventConfiguration {

    private boolean eventPasswordEnabled;
    private boolean eventPasswordCaseSensitive;
    private String eventPasswordValue;

    private boolean documentsPasswordEnabled;
    private boolean documentsPasswordCaseSensitive;
    private String documentsPasswordValue;

    public PasswordsConfiguration( String eventIdentifier ) {
        super(eventIdentifier);
        packageName = "android_passwords";
    }

    protected void populateConfigurationValues() throws JSONException {
        if( configuration != null ) {
            JSONObject config = configuration.getJSONObject("config");

            // No has() check: a missing key throws JSONException and stops parsing, so the
            // remaining fields keep their previous values.
            eventPasswordEnabled = config.getBoolean("event_password_enabled");

            eventPasswordCaseSensitive = false;
            if( config.has("event_password_case_sensitive") ) {
                eventPasswordCaseSensitive = config.getBoolean("event_password_case_sensitive");
            }

            // Defaults to the empty string rather than null, so callers can compare against it
            // without a null check.
            eventPasswordValue = "";
            if( config.has("event_password_value") ) {
                eventPasswordValue = config.getString("event_password_value");
            }

            // Also required; if it is missing, the event password fields above are already set but
            // the documents fields are not.
            documentsPasswordEnabled = config.getBoolean("documents_password_enabled");

            documentsPasswordCaseSensitive = false;
            if( config.has("documents_password_case_sensitive") ) {
                documentsPasswordCaseSensitive = config.getBoolean("documents_password_case_sensitive");
            }

            documentsPasswordValue = "";
            if( config.has("documents_password_value") ) {
                documentsPasswordValue = config.getString("documents_password_value");
            }
        }
    }

    public boolean isEventPasswordEnabled(){
        return eventPasswordEnabled;
    }

    public boolean isEventPasswordCaseSensitive() {
        return eventPasswordCaseSensitive;
    }

    public String getEventPasswordValue() {
        return eventPasswordValue;
    }

    public boolean isDocumentsPasswordEnabled() {
        return documentsPasswordEnabled;
    }

    public boolean isDocumentsPasswordCaseSensitive() {
        return documentsPasswordCaseSensitive;
    }

    public String getDocumentsPasswordValue() {
        return documentsPasswordValue;
    }
}
