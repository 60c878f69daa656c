package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.user_database.UserDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database queries specific to attendees. Provides methods for parsing JSON attendee data or attendee objects into the database
 */
public class AttendeeQueries {
    /**
     * Column definitions for the ATTENDEES table. UUID is the key and ON CONFLICT REPLACE makes a
     * second row with the same UUID overwrite the first, which the upsert paths below rely on.
     */
    public static final String[] columns = {"_id INTEGER","UUID TEXT PRIMARY KEY ON CONFLICT REPLACE",
            "TITLE TEXT", "FULL_NAME TEXT", "FIRST_NAME TEXT", "LAST_NAME TEXT", "COMPANY TEXT", "POSITION TEXT",
            "TAGS TEXT", "URL TEXT", "TABLE_IMAGE_URL TEXT", "IMAGE_URL TEXT", "DETAIL_IMAGE_URL TEXT",
            "ABOUT_ME TEXT", "ABOUT_MY_COMPANY TEXT", "PHONE TEXT", "EMAIL TEXT", "WEBSITES TEXT",
            "TWITTER TEXT", "XING TEXT", "LINKEDIN TEXT", "ETAG TEXT", "DETAILS_FETCHED INTEGER"};

    private UserDatabaseHelper userDb;
    private static AttendeeQueries instance;

    public AttendeeQueries(Context context) {
        userDb = UserDatabaseHelper.getInstance(context);
    }

    /**
     * Returns singleton instance of AttendeeQueries
     * @param context application context
     * @return AttendeeQueries
     */
    public static AttendeeQueries getInstance(Context context){
        // Double-checked lazy init. Only the first caller's context is used, and later contexts
        // are ignored.
        if(instance == null){
            synchronized (AttendeeQueries.class){
                if(instance == null){
                    instance = new AttendeeQueries(context);
                }
            }
        }

        return instance;
    }

    public Attendee getAttendee(String uuid) {
        // The uuid goes through String.valueOf before escaping, so a null uuid matches the literal
        // text 'null' rather than SQL NULL.
        Cursor attendeeCursor = userDb.query("ATTENDEES", " WHERE UUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)));
        Attendee attendee = null;
        if (attendeeCursor != null) {
            // Only the first row is read, since UUID is the primary key. Null is returned when
            // nothing matches.
            if (attendeeCursor.moveToFirst()) {
                attendee = Attendee.attendeeFromCursor(attendeeCursor);
            }
            attendeeCursor.close();
        }

        return attendee;
    }

    /**
     * whereClause is passed through as raw SQL with no bind arguments. A null clause deletes every
     * attendee.
     */
    public boolean deleteAttendees(String whereClause) {
        boolean status = false;

        SQLiteDatabase db = userDb.getWritableDatabase();

        int numDeleted = db.delete("ATTENDEES", whereClause, null);
        if (numDeleted > 0) {
            status = true;
        }

        return status;
    }

    public boolean deleteAttendeesByLabel(String sectionLabel, String excludeUuids) {
        boolean status = false;

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // Without a current event nothing is deleted and false is returned.
        if (currentEvent != null) {
            String eventUuid = currentEvent.getUuid();

            SQLiteDatabase db = userDb.getWritableDatabase();

            // Deletes the attendees linked to the section with this label in the current event.
            // Label and event are bound as arguments.
            String whereClause = "UUID IN (SELECT ATTENDEE_UUID FROM ATTENDEE_SECTION_ATTENDEES " +
                    "WHERE ATTENDEE_SECTION_UUID IN (SELECT UUID FROM ATTENDEE_SECTIONS " +
                    "WHERE LABEL=? AND EVENT_UUID=?)";
            // excludeUuids is spliced in as a ready-made, already-escaped comma list, for example
            // 'a','b'. It begins with AND and no leading space, which still parses after the
            // closing parenthesis. The final ")" closes the outer IN.
            if (excludeUuids != null) {
                whereClause += "AND UUID NOT IN (" + excludeUuids + ")";
            }
            // The trailing semicolon is accepted by SQLite here.
            whereClause += ");";

            int numDeleted = db.delete("ATTENDEES", whereClause,
                    new String[]{String.valueOf(sectionLabel), String.valueOf(eventUuid)});
            if (numDeleted > 0) {
                status = true;
            }
        }

        return status;
    }

    /**
     * Syncs one section from a JSON page. Each attendee is upserted with partial data and linked
     * to the section. Section attendees missing from the page are then deleted.
     */
    public void insertAttendees(String sectionUuid, String sectionLabel, JSONArray attendeesJSON, boolean notifyObservers) throws JSONException {
        userDb.getWritableDatabase();

        StringBuilder processedAttendeesString = new StringBuilder();

        for (int i = 0; i < attendeesJSON.length(); i++) {
            JSONObject attendeeObject = attendeesJSON.optJSONObject(i);
            // A null entry from optJSONObject is passed on unchanged to attendeeFromJSON.
            Attendee attendee = Attendee.attendeeFromJSON(attendeeObject, null);
            ContentValues attendeeValues = this.getContentValuesFromPartialAttendee(attendee);
            insertOrReplaceAttendee(attendeeValues, sectionUuid, notifyObservers);
            // Builds the exclusion list, for example 'u1','u2', (the trailing comma is trimmed
            // below).
            processedAttendeesString.append(DatabaseUtils.sqlEscapeString(String.valueOf(attendee.getUuid()))).append(",");
        }

        // delete old attendees
        if(processedAttendeesString.length() > 0) {
            // Drops the final comma, so 'u1','u2', becomes 'u1','u2'.
            processedAttendeesString.deleteCharAt(processedAttendeesString.length() - 1);
            deleteAttendeesByLabel(sectionLabel, processedAttendeesString.toString());
        }

        // Per-attendee notifications are also sent inside the loop when this flag is set. This one
        // notifies on the section label.
        if(notifyObservers){
            userDb.notifyObserversOnUIThread(sectionLabel);
        }
    }

    public void insertOrReplaceFullAttendee(Attendee attendee, String sectionUuid, boolean notifyObservers){
        ContentValues attendeeValues = this.getContentValuesFromFullAttendee(attendee);
        insertOrReplaceAttendee(attendeeValues,sectionUuid,notifyObservers);
    }

    /**
     * The row is written first. The link row is added only when both UUIDs are non-empty, so
     * attendees without a section are stored unlinked.
     */
    public void insertOrReplaceAttendee(ContentValues attendeeValues, String sectionUuid, boolean notifyObservers){
        String attendeeUuid = attendeeValues.getAsString("UUID");
        // A partial attendee (a list's row) updates a stored one, which keeps its details and ETag.
        boolean partial = Integer.valueOf(0).equals(attendeeValues.getAsInteger("DETAILS_FETCHED"));
        if (!partial || userDb.getWritableDatabase().update("ATTENDEES", attendeeValues, "UUID=?", new String[]{String.valueOf(attendeeUuid)}) == 0) {
            userDb.insertOrReplace("ATTENDEES", attendeeValues);
        }
        // TextUtils.isEmpty already covers null, so the null checks are redundant but harmless.
        if ((attendeeUuid != null && !TextUtils.isEmpty(attendeeUuid)) && (sectionUuid != null && !TextUtils.isEmpty(sectionUuid))) {
            ContentValues attendeeSectionAttendeesValues = new ContentValues();
            attendeeSectionAttendeesValues.put("ATTENDEE_UUID", attendeeUuid);
            attendeeSectionAttendeesValues.put("ATTENDEE_SECTION_UUID", sectionUuid);
            // The link table's UNIQUE constraint ignores a duplicate pair, so re-linking is a
            // no-op.
            userDb.insertOrReplace("ATTENDEE_SECTION_ATTENDEES", attendeeSectionAttendeesValues);
        }
        if(notifyObservers){
            // Observers are keyed by attendee UUID.
            userDb.notifyObserversOnUIThread(attendeeValues.getAsString("UUID"));
        }
    }

    /**
     * Adds the attendee to the database
     * @param fullAttendee Attendee that fills all available members
     * @return boolean representing success/failure
     */
    public boolean insertAttendee(Attendee fullAttendee)
    {
        boolean status;

        SQLiteDatabase sqLiteDatabase = userDb.getWritableDatabase();
        ContentValues values = getContentValuesFromFullAttendee(fullAttendee);
        long success = sqLiteDatabase.insert("ATTENDEES", null, values);
        // insert returns -1 on failure. Observers are notified only on success.
        if (success == -1) {
            status = false;
        } else {

            userDb.notifyObserversOnUIThread("allConversations");
            status = true;
        }

        return status;
    }

    /**
     * Updates an existing attendee in the attendee's table.
     * Looks for match by UUID in the 'where' clause, and attempts to update all existing values
     * @param fullAttendee Attendee that fills all available members
     * @return boolean representing success/failure
     */
    public boolean updateAttendee(Attendee fullAttendee)
    {
        boolean status;

        SQLiteDatabase sqLiteDatabase = userDb.getWritableDatabase();
        ContentValues values = getContentValuesFromFullAttendee(fullAttendee);
        // Zero rows changed means no row with this UUID exists. insertOrUpdateAttendee uses that
        // as its signal to insert.
        int rows =  sqLiteDatabase.update("ATTENDEES", values,  "UUID = ? ", new String[]{fullAttendee.getUuid()});
        status = (rows != 0);

        return status;
    }

    /**
     * Adds the provided attendee to the database.  If attendee already exists in DB, their information in DB will be overwritten.
     * @param attendee Attendee with all possible information filled
     * @return boolean representing failure/success
     */
    public boolean insertOrUpdateAttendee(Attendee attendee)
    {
        // Tries update first and falls back to insert only when no row matched.
        boolean status = updateAttendee(attendee);

        // if row doesn't exist, insert row
        if(!status) {
            status = insertAttendee(attendee);
        }

        return status;
    }

    /**
     * Returns a Cursor with the attendees of the section with the given label in the current event
     * @param sectionLabel label of the section
     * @param whereClause optional additional condition
     * @return Cursor of matching attendees, or null if there is no current event
     */
    public Cursor getAttendeesWithSectionLabel(String sectionLabel, String whereClause) {
        Cursor cursor = null;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            String eventUuid = currentEvent.getUuid();

            // Joins attendees to sections through the link table, limited to the label and the
            // current event.
            String query = "SELECT ATTENDEES.* FROM ATTENDEES " +
                    "INNER JOIN ATTENDEE_SECTION_ATTENDEES " +
                    "ON ATTENDEES.UUID=ATTENDEE_SECTION_ATTENDEES.ATTENDEE_UUID " +
                    "INNER JOIN ATTENDEE_SECTIONS " +
                    "ON ATTENDEE_SECTION_ATTENDEES.ATTENDEE_SECTION_UUID=ATTENDEE_SECTIONS.UUID " +
                    "WHERE ATTENDEE_SECTIONS.LABEL=" + DatabaseUtils.sqlEscapeString(String.valueOf(sectionLabel)) +
                    " AND ATTENDEE_SECTIONS.EVENT_UUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(eventUuid));
            // whereClause is appended unescaped and wrapped in parentheses, so an OR inside it
            // cannot widen the label and event filter.
            if (!TextUtils.isEmpty(whereClause)) {
                query += " AND (";
                query += whereClause;
                query += ")";
            }
            query += " ORDER BY";
            // Produces " LAST_NAME COLLATE LOCALIZED ASC, FIRST_NAME COLLATE LOCALIZED ASC, UUID
            // COLLATE LOCALIZED ASC". The query string carries no space of its own before this, so
            // the leading space is required.
            query += this.attendeeOrderSubQuery(new String[]{"LAST_NAME","FIRST_NAME","UUID"});

            cursor = this.userDb.rawQuery(query);
        }

        return cursor;
    }

    /**
     * Retrieves a single attendee with all stored values
     * @param attendeeUuid String uuid for attendee whos details should be retrieved
     * @return Attendee with details, or null if not found
     */
    public Attendee retrieveAttendeeWithDetails(String attendeeUuid)
    {
        Attendee attendee = null;
        String queryString = String.format("SELECT * FROM ATTENDEES WHERE UUID = %s",
                DatabaseUtils.sqlEscapeString(String.valueOf(attendeeUuid)));
        Cursor cursor = userDb.rawQuery(queryString);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                attendee = Attendee.attendeeFromCursor(cursor);
            }
            cursor.close();
        }

        return attendee;
    }

    /**
     * Link rows go first, then sections, then attendees. Always returns true.
     */
    public boolean deleteAttendeeDatabaseContents() {
        SQLiteDatabase db = userDb.getWritableDatabase();
        db.delete("ATTENDEE_SECTION_ATTENDEES", null, null);
        db.delete("ATTENDEE_SECTIONS", null, null);
        db.delete("ATTENDEES", null, null);

        return true;
    }

    /**
     * Convenience method for converting Attendee object into contentValues
     * @param attendee to convert
     * @return contentValues equivalent
     */
    private ContentValues getContentValuesFromPartialAttendee(Attendee attendee){
        ContentValues attendeeValues = new ContentValues();
        attendeeValues.put("UUID", attendee.getUuid());
        attendeeValues.put("TITLE", attendee.getTitle());
        attendeeValues.put("FULL_NAME", attendee.getFullName());
        attendeeValues.put("FIRST_NAME", attendee.getFirstName());
        attendeeValues.put("LAST_NAME", attendee.getLastName());
        attendeeValues.put("COMPANY", attendee.getCompany());
        attendeeValues.put("POSITION", attendee.getPosition());
        attendeeValues.put("TAGS", attendee.getTags());
        attendeeValues.put("URL", attendee.getUrl());
        attendeeValues.put("TABLE_IMAGE_URL", attendee.getTableImageUrl());
        attendeeValues.put("DETAILS_FETCHED", 0);

        return attendeeValues;

    }

    /**
     * Convenience method for converting Attendee object into contentValues
     * @param attendee to convert
     * @return contentValues equivalent
     */
    private ContentValues getContentValuesFromFullAttendee(Attendee attendee){
        ContentValues attendeeValues = new ContentValues();
        attendeeValues.put("UUID", attendee.getUuid());
        attendeeValues.put("TITLE", attendee.getTitle());
        attendeeValues.put("FULL_NAME", attendee.getFullName());
        attendeeValues.put("FIRST_NAME", attendee.getFirstName());
        attendeeValues.put("LAST_NAME", attendee.getLastName());
        attendeeValues.put("COMPANY", attendee.getCompany());
        attendeeValues.put("POSITION", attendee.getPosition());
        attendeeValues.put("URL", attendee.getUrl());
        attendeeValues.put("TABLE_IMAGE_URL", attendee.getTableImageUrl());
        attendeeValues.put("IMAGE_URL", attendee.getImageUrl());
        attendeeValues.put("DETAIL_IMAGE_URL", attendee.getDetailImageUrl());
        attendeeValues.put("ABOUT_ME", attendee.getAboutMe());
        attendeeValues.put("ABOUT_MY_COMPANY", attendee.getAboutMyCompany());
        attendeeValues.put("TAGS", attendee.getTags());
        attendeeValues.put("PHONE", attendee.getPhone());
        attendeeValues.put("EMAIL", attendee.getEmail());
        // WEBSITES is left out when null, so a list becomes one string joined with "|".
        if (attendee.getWebSites() != null) {
            attendeeValues.put("WEBSITES", NetworkingUtils.arrayListToString(attendee.getWebSites(), "|"));
        }
        attendeeValues.put("TWITTER", attendee.getTwitter());
        attendeeValues.put("XING", attendee.getXing());
        attendeeValues.put("LINKEDIN", attendee.getLinkedInd());
        attendeeValues.put("ETAG", attendee.getEtag());
        // Marks the row as holding full details, as opposed to the partial version, which stores
        // 0.
        attendeeValues.put("DETAILS_FETCHED", 1);

        return attendeeValues;

    }

    /**
     * Formats a subquery for ordering attendees
     * @param orderColumns array of columns to order by
     * @return subquery
     */
    private String attendeeOrderSubQuery(String[] orderColumns) {
        String query = "";

        for (int i = 0; i < orderColumns.length; i++) {
            // COLLATE LOCALIZED sorts by Android's locale collator.
            query += " " + orderColumns[i] + " COLLATE LOCALIZED ASC";
            if (i != orderColumns.length - 1) {
                query += ",";
            }
        }

        return query;
    }

    /**
     * Runs the given query against the user database
     * @param patternMatch query to run
     * @return Cursor with results, or null if there are none
     */
    public Cursor retrieveAttendeesForQuery(String patternMatch)
    {
        Cursor cursor = userDb.query(null,patternMatch,null,null);
        if( cursor != null && cursor.getCount() > 0)
        {
            return cursor;
        }

        return null;
    }
}
