/*
 * Holds the order of tabs or sections on each detail screen (exhibitor, session, product, person,
 * location, attendee) plus two display flags. The constructor fills built-in tab orders, and
 * populateConfigurationValues replaces an order only when its key appears in the "config" object,
 * so absent keys keep the current array. Orders arrive as comma-separated strings and are split by
 * toSegmentsArray.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

// This class is Detail Screens configuration file
public class DetailScreensConfiguration extends EventConfiguration {
    private String exhibitorTabs[];
    private String sessionTabs[];
    private String productTabs[];
    private String personTabs[];
    private String locationTabs[];
    private String attendeesTabs[];
    private boolean sectionHeaderShadingEnabled;
    private boolean showDescriptionInWebviewEnabled;

    public DetailScreensConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        exhibitorTabs = new String[] {"image", "title", "contact_details", "description", "locations",
                "related_products", "related_people", "related_sessions", "related_documents",
                "related_categories", "brands"};
        sessionTabs = new String[] {"image", "title", "session_info", "survey", "description", "locations", "related_companies",
                "related_people", "related_sessions", "related_documents"};
        productTabs = new String[] {"image", "title", "contact_details", "description", "locations",
                "related_companies", "related_sessions", "related_documents"};
        personTabs = new String[] {"image_title", "survey", "contact_details", "description", "related_sessions", "related_documents"};
        locationTabs = new String[] {"related_sessions"};
        attendeesTabs = new String[] {"ImageAndTitle", "NetworkingButtons", "Separator", "Tags", "AboutMe", "AboutMyCompany", "AttendeeContactDetails"};
        packageName = "android_detail_screens";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if (configuration == null) {
            return;
        }
        JSONObject config = configuration.getJSONObject("config");

        if (config.has("company_tabs")) {
            // The JSON key is "company_tabs", but it fills the exhibitor tab order.
            exhibitorTabs = toSegmentsArray(config.getString("company_tabs"));
        }
        if (config.has("session_tabs")) {
            sessionTabs = toSegmentsArray(config.getString("session_tabs"));
        }
        if (config.has("product_tabs")) {
            productTabs = toSegmentsArray(config.getString("product_tabs"));
        }
        if (config.has("person_tabs")) {
            personTabs = toSegmentsArray(config.getString("person_tabs"));
        }
        if (config.has("location_tabs")) {
            locationTabs = toSegmentsArray(config.getString("location_tabs"));
        }
        if (config.has("attendee_sections")) {
            // Attendee sections are read from "attendee_sections" rather than a key ending in
            // "_tabs".
            attendeesTabs = toSegmentsArray(config.getString("attendee_sections"));
        }
        // The two flags are reset to their defaults on every read, unlike the tab arrays, which
        // keep whatever the constructor or an earlier read set when their key is missing.
        sectionHeaderShadingEnabled = true;
        if (config.has("section_header_shading_enabled")) {
            sectionHeaderShadingEnabled = config.getBoolean("section_header_shading_enabled");
        }
        showDescriptionInWebviewEnabled = false;
        if (config.has("description_in_webview_enabled")) {
            showDescriptionInWebviewEnabled = config.getBoolean("description_in_webview_enabled");
        }
    }

    /**
     * The getters return the stored arrays themselves, so a caller that changes an element changes
     * this configuration.
     */
    public String[] getExhibitorTabs() { return exhibitorTabs; }

    public String[] getSessionTabs() { return sessionTabs; }

    public String[] getProductTabs() { return productTabs; }

    public String[] getPersonTabs() { return personTabs; }

    public String[] getLocationTabs() { return locationTabs; }

    public String[] getAttendeesTabs() { return attendeesTabs; }

    public boolean isSectionHeaderShadingEnabled() { return sectionHeaderShadingEnabled; }

    public boolean isShowDescriptionInWebviewEnabled() { return showDescriptionInWebviewEnabled; }

    /**
     * Removes all spaces and splits on commas, so "image, title ,description" becomes {"image",
     * "title", "description"}. Case is kept, an empty input yields {""}, and String.split drops
     * trailing empty entries.
     */
    static String[] toSegmentsArray(String input) {
        return input.replaceAll(" ", "").split(",");
    }
}
