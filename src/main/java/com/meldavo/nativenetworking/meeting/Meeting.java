/*
 * Holds one meeting between the logged attendee and a remote attendee, and converts it between
 * server JSON, a local database row (ContentValues or Cursor) and display values. Status is a text
 * state in JSON and an int code from 0 to 5 in storage; statusToInt and statusToString map between
 * the two. Location is kept as a raw "LANG:text,LANG:text" string for storage. setLocation splits
 * it into a per-language map that getLocation reads, which is why each init method ends with
 * setLocation. Dates are held in milliseconds, and the JSON reader converts them from seconds.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.Attendee;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Meeting {

    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_ACCEPTED = "accepted";
    public static final String STATUS_REJECTED = "rejected";
    public static final String STATUS_CANCELLED = "cancelled";
    public static final String STATUS_CANCELLED_BY_SYSTEM = "cancelled_by_system";

    private long startDate;
    private long endDate;
    /**
     * Int code: 1 pending, 2 accepted, 3 rejected, 4 cancelled, 5 cancelled by system, and 0 for
     * anything else.
     */
    private int status;
    private String remoteAttendeeUuid;
    /**
     * True when the remote attendee started the meeting, that is, when the logged attendee is the
     * invitee.
     */
    private boolean initiatedByRemoteAttendee;
    /**
     * Raw encoded form written to the LOCATION column; locationMap is built from it.
     */
    private String location;
    private Map<String, String> locationMap = new HashMap<String, String>();
    private String uuid;
    private boolean read;

    public String getUuid() {
        // Generated on first use and then kept, so a meeting with no UUID still gets one stable
        // id. toContentValues calls this getter, so every stored row has a UUID.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getRemoteAttendeeUuid() {
        return remoteAttendeeUuid;
    }

    public void setRemoteAttendeeUuid(String remoteAttendeeUuid) {
        this.remoteAttendeeUuid = remoteAttendeeUuid;
    }

    public boolean isInitiatedByRemoteAttendee() {
        return initiatedByRemoteAttendee;
    }

    public void setInitiatedByRemoteAttendee(boolean initiatedByRemoteAttendee) {
        this.initiatedByRemoteAttendee = initiatedByRemoteAttendee;
    }

    public String getStatusString() {
        return statusToString(this.status);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocation() {
        // Matches the device language, e.g. "de", against the keys setLocation lowercased. Falls
        // back to the event's default language and returns null if neither is present.
        String locale = Locale.getDefault().getLanguage().toLowerCase();
        String location = locationMap.get(locale);
        if (TextUtils.isEmpty(location)) {
            String defaultLocale = CurrentEventConfigurationProvider.getDefaultLanguageId();
            location = locationMap.get(defaultLocale);
        }
        return location;
    }

    // Parses "LANG:text,LANG:text" into the per-language location map
    public void setLocation(String location) {
        // Cleared first so a new value fully replaces the languages from the previous one.
        locationMap.clear();
        this.location = location;
        if (!TextUtils.isEmpty(location)) {
            // Example: "EN:Hall A,DE:Halle B" becomes {en=Hall A, de=Halle B}. Text is cut at any
            // further comma or colon, and a part with no colon is skipped.
            String[] parts = location.split(",");
            for (String part : parts) {
                String[] locationParts = part.split(":");
                if (locationParts.length > 1) {
                    locationMap.put(locationParts[0].toLowerCase(), locationParts[1]);
                }
            }
        }
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("END_DATE", endDate);
        cv.put("START_DATE", startDate);
        cv.put("STATUS", status);
        cv.put("REMOTE_ATTENDEE_UUID", remoteAttendeeUuid);
        // ContentValues stores these booleans as 1 or 0, which is why the readers compare with 1.
        cv.put("INITIATED_BY_REMOTE_ATTENDEE", initiatedByRemoteAttendee);
        cv.put("UUID", getUuid());
        cv.put("LOCATION", location);
        cv.put("READ", read);
        return cv;
    }

    public void initFromCursor(Cursor c) {
        // These column names must match the ones written by toContentValues.
        endDate = c.getLong(c.getColumnIndex("END_DATE"));
        startDate = c.getLong(c.getColumnIndex("START_DATE"));
        status = c.getInt(c.getColumnIndex("STATUS"));
        remoteAttendeeUuid = c.getString(c.getColumnIndex("REMOTE_ATTENDEE_UUID"));
        initiatedByRemoteAttendee = c.getInt(c.getColumnIndex("INITIATED_BY_REMOTE_ATTENDEE")) == 1;
        location = c.getString(c.getColumnIndex("LOCATION"));
        read = c.getInt(c.getColumnIndex("READ")) == 1;
        uuid = c.getString(c.getColumnIndex("UUID"));
        // Rebuilds locationMap from the stored raw string.
        setLocation(location);
    }

    public void initFromContentValues(String prefix, ContentValues cv) {
        // The prefix lets the same columns be read under aliased names; for example, prefix "m_"
        // reads "m_END_DATE". Null or empty means no prefix.
        if (TextUtils.isEmpty(prefix)) {
            prefix = "";
        }
        endDate = cv.getAsLong(prefix + "END_DATE");
        startDate = cv.getAsLong(prefix + "START_DATE");
        Integer status = cv.getAsInteger(prefix + "STATUS");
        // A missing status becomes 0, the unknown code.
        this.status = (status != null ? status : 0);
        remoteAttendeeUuid = cv.getAsString(prefix + "REMOTE_ATTENDEE_UUID");
        initiatedByRemoteAttendee = cv.getAsInteger(prefix + "INITIATED_BY_REMOTE_ATTENDEE") == 1;
        location = cv.getAsString(prefix + "LOCATION");
        Integer read = cv.getAsInteger(prefix + "READ");
        // A missing READ value counts as unread.
        this.read = (read != null ? read : 0) == 1;
        uuid = cv.getAsString(prefix + "UUID");
        setLocation(location);
    }

    public void initFromJSON(JSONObject jsonMeeting) {
        String statusStr = jsonMeeting.optString("state");
        JSONObject jsonInvitee = jsonMeeting.optJSONObject("invitee");
        JSONObject jsonInitiator = jsonMeeting.optJSONObject("initiator");

        Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();

        boolean initiatedByRemoteAttendee = false;
        String remoteAttendeeUuid = null;
        if (jsonInvitee != null) {
            String inviteeUuid = jsonInvitee.optString("uuid");
            // True when the logged attendee is the invitee, which means the remote side started
            // the meeting.
            initiatedByRemoteAttendee = inviteeUuid.equals(loggedAttendee.getUuid());
        }

        // The remote UUID is set only when both parties are present; otherwise it stays null.
        if (jsonInvitee != null && jsonInitiator != null) {
            if (initiatedByRemoteAttendee) {
                remoteAttendeeUuid = jsonInitiator.optString("uuid");
            } else {
                remoteAttendeeUuid = jsonInvitee.optString("uuid");
            }
        }

        // Collects "location_xx" keys into "XX:text,XX:text"
        Iterator<String> keys = jsonMeeting.keys();
        StringBuilder locationStrBuilder = new StringBuilder();
        while (keys.hasNext()) {
            String key = keys.next();
            String keyLower = key.toLowerCase();
            // The bare "location" key is left out; only suffixed keys such as "location_en" are
            // used.
            if (keyLower.startsWith("location") && !keyLower.equals("location")) {
                // Example: {"location_en":"Hall A","location_de":"Halle B"} builds "EN:Hall
                // A,DE:Halle B," in key order, and the trailing comma is removed below.
                locationStrBuilder.append(keyLower.split("location_")[1].toUpperCase());
                locationStrBuilder.append(":");
                locationStrBuilder.append(jsonMeeting.optString(key));
                locationStrBuilder.append(",");
            }
        }

        if (locationStrBuilder.length() > 0) {
            locationStrBuilder.deleteCharAt(locationStrBuilder.length() - 1);
        }

        // Server times are in seconds, so multiplying by 1000 gives milliseconds, e.g. 1700000000
        // becomes 1700000000000. A missing key gives 0.
        endDate = jsonMeeting.optLong("end_time") * 1000;
        startDate = jsonMeeting.optLong("start_time") * 1000;
        // Matching ignores case; for example, "Accepted" gives 2.
        status = statusToInt(statusStr);
        this.initiatedByRemoteAttendee = initiatedByRemoteAttendee;
        this.remoteAttendeeUuid = remoteAttendeeUuid;
        location = locationStrBuilder.toString();
        // optString returns an empty string when the key is missing, and getUuid then generates a
        // random id.
        uuid = jsonMeeting.optString("uuid");
        setLocation(location);
    }

    public static int statusToInt(String statusStr) {
        int status;
        if (STATUS_PENDING.equalsIgnoreCase(statusStr)) {
            status = 1;
        } else if (STATUS_ACCEPTED.equalsIgnoreCase(statusStr)) {
            status = 2;
        } else if (STATUS_REJECTED.equalsIgnoreCase(statusStr)) {
            status = 3;
        } else if (STATUS_CANCELLED.equalsIgnoreCase(statusStr)) {
            status = 4;
        } else if (STATUS_CANCELLED_BY_SYSTEM.equalsIgnoreCase(statusStr)) {
            status = 5;
        } else {
            // Any unrecognised value, including null, maps to 0.
            status = 0;
        }
        return status;
    }

    public static String statusToString(int status) {
        String statusString;
        switch (status) {
            case 1:
                statusString = STATUS_PENDING;
                break;
            case 2:
                statusString = STATUS_ACCEPTED;
                break;
            case 3:
                statusString = STATUS_REJECTED;
                break;
            case 4:
                statusString = STATUS_CANCELLED;
                break;
            case 5:
                statusString = STATUS_CANCELLED_BY_SYSTEM;
                break;
            default:
                // Any code outside 1 to 5, including 0, gives null.
                statusString = null;
        }
        return statusString;
    }

    public static Meeting fromJsonObject(JSONObject jsonObject) {
        Meeting meeting = new Meeting();
        meeting.initFromJSON(jsonObject);
        return meeting;
    }

    public static Meeting fromCursor(Cursor cursor) {
        Meeting meeting = new Meeting();
        meeting.initFromCursor(cursor);
        return meeting;
    }
}
