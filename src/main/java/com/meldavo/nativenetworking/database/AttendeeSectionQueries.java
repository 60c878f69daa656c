package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.user_database.UserDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeeSectionQueries {
    /**
     * Section UUIDs are built as eventUuid + "_" + label in insertAttendeeSections. REPLACE lets a
     * re-sync overwrite rows.
     */
    public static final String[] columns = {"_id INTEGER","UUID TEXT PRIMARY KEY NOT NULL ON CONFLICT REPLACE",
            "LABEL TEXT", "EVENT_UUID TEXT", "DISPLAY_ORDER INTEGER", "ITEMS_COUNT INTEGER",
            "URL TEXT", "ETAG TEXT", "ITEMS_FETCHED INTEGER"};

    private UserDatabaseHelper userDb;
    private static AttendeeSectionQueries instance;

    public AttendeeSectionQueries(Context context) {
        userDb = UserDatabaseHelper.getInstance(context);
    }

    /**
     * Returns singleton instance of AttendeeSectionQueries
     * @param context application context
     * @return AttendeeSectionQueries
     */
    public static AttendeeSectionQueries getInstance(Context context){
        if(instance == null){
            synchronized (AttendeeSectionQueries.class){
                if(instance == null){
                    instance = new AttendeeSectionQueries(context);
                }
            }
        }

        return instance;
    }

    /**
     * Without a current event the array is ignored. The array index becomes DISPLAY_ORDER, so
     * server order is kept.
     */
    public void insertAttendeeSections(JSONArray array) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            String eventUuid = currentEvent.getUuid();

            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for an entry that is not an object, and
                // getSectionContentValues does not handle null.
                JSONObject sectionObject = array.optJSONObject(i);
                ContentValues values = getSectionContentValues(sectionObject);
                values.put("DISPLAY_ORDER", i);
                values.put("EVENT_UUID", eventUuid);
                String label = values.getAsString("LABEL");
                // For example, event "e1" and label "Speakers" give "e1_Speakers". This keeps
                // section IDs stable across syncs, so the link rows remain valid.
                values.put("UUID", eventUuid + "_" + label);
                userDb.insertOrReplace("ATTENDEE_SECTIONS", values);
            }

            userDb.notifyObserversOnUIThread("sectionInfo");
        }
    }

    /**
     * Stores attendee section into DB.  If the attendee section already exists it will be replaced.
     * @param attendeeSection Attendee section to be inserted, must have label
     * @param notifyObservers boolean for whether or not to notify observers of update
     */
    public void updateSection(ContentValues attendeeSection, boolean notifyObservers){
        userDb.insertOrReplace("ATTENDEE_SECTIONS", attendeeSection);
        if(notifyObservers){
            userDb.notifyObserversOnUIThread("sectionInfo");
        }
    }

    /**
     * Retrieves section with matching label in the current event
     * @param label identifies section
     * @return ContentValues of the section (empty if not found), or null if there is no current event
     */
    public ContentValues getSection(String label)
    {
        // Returns null when there is no event, and an empty ContentValues when the event exists
        // but the label has no match.
        ContentValues values;
        SQLiteDatabase sqLiteDatabase = userDb.getReadableDatabase();

        // build where clause
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            String eventUuid = event.getUuid();
            String whereClause = "LABEL=? AND EVENT_UUID=?";

            Cursor sectionCursor = sqLiteDatabase.query("ATTENDEE_SECTIONS", null, whereClause,
                    new String[]{String.valueOf(label), String.valueOf(eventUuid)}, null, null, null);

            values = new ContentValues();
            if (sectionCursor != null) {
                if (sectionCursor.moveToFirst()) {
                    values = userDb.getContentValuesFromCursor(sectionCursor);
                }
                sectionCursor.close();
            }
        } else {
            values = null;
        }

        return values;
    }

    private ContentValues getSectionContentValues(JSONObject object) {

        ContentValues values = new ContentValues();
        values.put("LABEL", object.optString("label"));
        // count is stored from optString, which gives an empty string when the key is absent.
        values.put("ITEMS_COUNT", object.optString("count"));
        values.put("URL", object.optString("url"));

        return values;
    }
}
