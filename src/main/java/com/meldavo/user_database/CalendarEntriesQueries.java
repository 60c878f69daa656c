/*
 * Keeps the mapping from session UUID to calendar event id in the CALENDAR_ENTRIES table of the
 * user database. A shared instance wraps the UserDatabaseHelper singleton, and its lookup, insert
 * and delete are all keyed by session UUID.
 */
package com.meldavo.user_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class CalendarEntriesQueries {

    public static final String TABLE_NAME = "CALENDAR_ENTRIES";
    public static final String SESSION_UUID = "SESSION_UUID";
    public static final String CALENDAR_EVENT_ID = "CALENDAR_EVENT_ID";

    /**
     * Column definitions joined by UserDatabaseHelper into CREATE TABLE. With UNIQUE ... ON
     * CONFLICT IGNORE, inserting the same session and event pair twice keeps one row, but a
     * session can still map to several different event ids.
     */
    public static final String[] columns = {"_id INTEGER PRIMARY KEY AUTOINCREMENT", SESSION_UUID + " TEXT", CALENDAR_EVENT_ID + " TEXT", "UNIQUE ("+SESSION_UUID+", "+CALENDAR_EVENT_ID+") ON CONFLICT IGNORE"};

    private static CalendarEntriesQueries instance;

    private UserDatabaseHelper userDb;

    public CalendarEntriesQueries(Context context) {
        userDb = UserDatabaseHelper.getInstance(context);
    }

    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static CalendarEntriesQueries getInstance(Context context) {
        if (instance == null) {
            synchronized (CalendarEntriesQueries.class) {
                if (instance == null) {
                    instance = new CalendarEntriesQueries(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the event id of the first matching row, or null when there is none. A null sessionId
     * becomes the text "null" through String.valueOf and matches only that literal value.
     */
    public String getCalendarEventId(String sessionId) {
        Cursor entry = userDb.getReadableDatabase().rawQuery(
                "SELECT * FROM " + TABLE_NAME + " WHERE " + SESSION_UUID + "=?",
                new String[]{String.valueOf(sessionId)});
        String idValue = null;
        entry.moveToFirst();
        if (entry.getCount() > 0) {
            idValue = entry.getString(entry.getColumnIndex(CALENDAR_EVENT_ID));
        }
        return idValue;
    }

    public void insert(String sessionId, String idValue) {
        ContentValues cv = new ContentValues();
        cv.put(SESSION_UUID, sessionId);
        cv.put(CALENDAR_EVENT_ID, idValue);
        userDb.insert(TABLE_NAME, cv);
    }

    public void delete(String id) {
        // Removes every row for that session UUID, whatever its event id.
        userDb.getWritableDatabase().delete(TABLE_NAME, SESSION_UUID + "=?", new String[]{id});
    }

}
