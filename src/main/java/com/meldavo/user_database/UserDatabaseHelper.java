/*
 * Opens "native_networking.sqlite" at schema version 5 as an app-wide singleton. It builds tables
 * from two kinds of definition: column-string arrays from query classes, and name-to-class maps
 * turned into SQL types. onCreate makes six tables. onUpgrade drops only ATTENDEE_SECTIONS and
 * ATTENDEES and reruns onCreate, whose IF NOT EXISTS leaves the other tables and their rows in
 * place. It also wraps inserts and queries, copies cursor rows into ContentValues, and keeps
 * per-section observer sets that notifyObserversOnUIThread signals on the main looper.
 */
package com.meldavo.user_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;
import com.meldavo.nativenetworking.database.AttendeeSectionsAttendeesQueries;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class UserDatabaseHelper extends SQLiteOpenHelper {

    public final static String INBOX_OBSERVER = "allConversations";
    public final static String SECTION_INFO_OBSERVER = "sectionInfo";
    public final static String ALL_MEETINGS_OBSERVER = "allMeetings";
    public final static String CURRENT_CONVERSATION_OBSERVER = "conversation";

    private static UserDatabaseHelper instance = null;
    /**
     * Keyed by section name, such as the *_OBSERVER constants; registering the same observer twice
     * in a section keeps one entry.
     */
    private Map<String, Set<ContentObserver>> contentObservers = new HashMap<String, Set<ContentObserver>>();

    /**
     * Uses the application context, so the shared helper holds no reference to the caller's
     * activity.
     */
    public static UserDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UserDatabaseHelper(context.getApplicationContext(), UserDatabaseHelper.getNNDatabasePath(),
                    null, 5);
        }
        return instance;
    }

    public static String getNNDatabasePath() {
        return "native_networking.sqlite";
    }

    /**
     * Removes the primary column from the caller's map so it is not listed twice; AUTOINCREMENT is
     * added only for an Integer key. An empty name adds an "_id" key instead, while a name missing
     * from the map yields no key. Column order follows HashMap iteration, e.g. "CREATE TABLE IF
     * NOT EXISTS MESSAGES (UUID TEXT PRIMARY KEY ,..." and then the other columns.
     */
    public static String createTableQuery(String tableName, String primaryColumnName,
                                          boolean isAutoincrementPrimaryId, Map<String, Class<?>> nameTypeMap, String foreignKey,
                                          String references) {
        StringBuilder res = new StringBuilder();
        res.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        if (!TextUtils.isEmpty(primaryColumnName)) {
            Class<?> primaryType = nameTypeMap.remove(primaryColumnName);
            if (primaryType != null) {
                String type = columnTypeToString(primaryType);
                res.append(primaryColumnName).append(" ").append(type).append(" PRIMARY KEY ");
                if (isAutoincrementPrimaryId && primaryType == Integer.class) {
                    res.append(" AUTOINCREMENT ");
                }
                res.append(",");
            }
        } else {
            res.append("_id INTEGER PRIMARY KEY AUTOINCREMENT").append(",");
        }
        for (Map.Entry<String, Class<?>> entry : nameTypeMap.entrySet()) {
            res.append(entry.getKey()).append(" ");
            Class<?> type = entry.getValue();
            String typeString = columnTypeToString(type);
            res.append(typeString).append(",");
        }

        // Drops the comma after the last column definition.
        if (res.length() > 0) {
            res.deleteCharAt(res.length() - 1);
        }
        if (!TextUtils.isEmpty(foreignKey)) {
            res.append(" FOREIGN KEY (").append(foreignKey).append(" )");
        }
        if (!TextUtils.isEmpty(references)) {
            res.append(" REFERENCES (").append(foreignKey).append(" )");
        }
        res.append(" ) ");
        return res.toString();
    }

    /**
     * Only Integer, String and Boolean have mappings; any other class, such as Long, throws
     * NullPointerException with a descriptive message.
     */
    private static String columnTypeToString(Class<?> type) {
        String typeString;
        if (type == Integer.class) {
            typeString = "INTEGER";
        } else if (type == String.class) {
            typeString = "TEXT";
        } else if (type == Boolean.class) {
            typeString = "BOOLEAN";
        } else {
            throw new NullPointerException(type + " has no mapping with Column Type");
        }
        return typeString;
    }

    public UserDatabaseHelper(final Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys=ON;");
        db.execSQL(attendeeSectionsCreateQuery());
        db.execSQL(getAttendeeTableCreateQuery());
        db.execSQL(getMessageTableCreateQuery());
        db.execSQL(getSpeedDatingTableCreateQuery());
        db.execSQL(getAttendeeSectionsAttendeesCreateQuery());
        db.execSQL(getCalendarEntriesCreateQuery());
    }

    /**
     * The MESSAGES table survives the upgrade. From version 1 it gains TITLE and URL after
     * onCreate, and onCreate also adds any missing MEETING or CALENDAR_ENTRIES table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String attendeeSectionsTableDropScript = "DROP TABLE IF EXISTS ATTENDEE_SECTIONS";
        String attendeesTableDropScript = "DROP TABLE IF EXISTS ATTENDEES";
        db.execSQL(attendeeSectionsTableDropScript);
        db.execSQL(attendeesTableDropScript);
        onCreate(db);
        if (oldVersion == 1) {
            addMessagesTitleAndUrl(db);
        }
    }

    private String attendeeSectionsCreateQuery() {
        return createTableQuery("ATTENDEE_SECTIONS", AttendeeSectionQueries.columns);
    }

    private static String getAttendeeSectionsAttendeesCreateQuery() {
        return createTableQuery("ATTENDEE_SECTION_ATTENDEES", AttendeeSectionsAttendeesQueries.columns);
    }

    private static String getAttendeeTableCreateQuery() {
        return createTableQuery("ATTENDEES", AttendeeQueries.columns);
    }

    private static String getCalendarEntriesCreateQuery() {
        return createTableQuery(CalendarEntriesQueries.TABLE_NAME, CalendarEntriesQueries.columns);
    }

    /**
     * Joins the definition strings with ", ", e.g. "CREATE TABLE IF NOT EXISTS CALENDAR_ENTRIES
     * (_id INTEGER PRIMARY KEY AUTOINCREMENT, SESSION_UUID TEXT, ...)".
     */
    private static String createTableQuery(String tableName, String[] columns) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + StringUtils.join(columns, ", ") + ")";
    }

    private void addMessagesTitleAndUrl(SQLiteDatabase db) {
        String alterTable = "ALTER TABLE MESSAGES";
        String addTitle = " ADD COLUMN TITLE TEXT;";
        String addUrl = " ADD COLUMN URL TEXT;";
        db.execSQL(alterTable + addTitle);
        db.execSQL(alterTable + addUrl);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * CONFLICT_REPLACE deletes any row that clashes on a unique key and inserts the new values in
     * its place.
     */
    public void insertOrReplace(String table, ContentValues contentValues) {
        getWritableDatabase().insertWithOnConflict(table, null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Copies the cursor's current row. Floats and integers keep their types, integers are read
     * through getInt, and every other type goes through getString.
     */
    public ContentValues getContentValuesFromCursor(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        ContentValues cv = new ContentValues();
        for (String columnName : columnNames) {
            int index = cursor.getColumnIndex(columnName);
            int type = cursor.getType(index);
            switch (type) {
                case Cursor.FIELD_TYPE_FLOAT:
                    cv.put(columnName, cursor.getFloat(index));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    cv.put(columnName, cursor.getInt(index));
                    break;
                default:
                    cv.put(columnName, cursor.getString(index));
                    break;
            }
        }
        return cv;
    }

    /**
     * Posting to the main looper makes onChange run on the UI thread whichever thread calls this.
     * The set is read when the runnable runs, so an observer registered between post and run is
     * also notified.
     */
    public void notifyObserversOnUIThread(final String section) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Set<ContentObserver> set = contentObservers.get(section);
                if (set != null && set.size() > 0) {
                    for (ContentObserver observer : set) {
                        observer.onChange(true);
                    }
                }
            }
        });
    }

    /**
     * Creates the section's set on first registration.
     */
    public void registerContentObserver(String section, ContentObserver mObserver) {
        Set<ContentObserver> set = contentObservers.get(section);
        if (set == null) {
            set = new HashSet<ContentObserver>();
            contentObservers.put(section, set);
        }
        set.add(mObserver);
    }

    public void unregisterContentObserver(String section, ContentObserver mObserver) {
        Set<ContentObserver> set = contentObservers.get(section);
        if (set != null) {
            set.remove(mObserver);
        }
    }

    public Cursor rawQuery(String query) {
        return getReadableDatabase().rawQuery(query, null);
    }

    public Cursor query(String tableName, String string) {
        return rawQuery("SELECT * FROM " + tableName + " " + string);
    }

    /**
     * A sortOrder ending in "raw" treats selection as a complete SQL statement: "NAME raw" appends
     * " order by NAME", and a bare "raw" appends nothing. Otherwise the query targets ATTENDEES.
     * Any exception is logged and null is returned.
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor queryInfoCursor = null;
        try {
            String orderBy = sortOrder;
            SQLiteDatabase database = getReadableDatabase();
            if (sortOrder != null && sortOrder.endsWith("raw")) {
                String sort = sortOrder.replace("raw", "").trim();
                queryInfoCursor = database.rawQuery(selection + (TextUtils.isEmpty(sort) ? "" : " order by " + sort),
                        selectionArgs);
            } else {
                String tableName = "ATTENDEES";
                queryInfoCursor = database.query(tableName, projection, selection, selectionArgs, null, null,
                        orderBy);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return queryInfoCursor;
    }

    /**
     * Builds a select list such as "T.a AS 'T.a',T.b AS 'T.b'" so joined columns keep
     * table-qualified names. The list must not be empty, since deleteCharAt(-1) would throw.
     */
    public String columns(List<String> listString, String tableName) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String column : listString) {
            String tableAndColumn = tableName + "." + column;
            stringBuilder.append(tableAndColumn).append(" AS '").append(tableAndColumn).append("',");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    /**
     * MESSAGES uses a text UUID key and already includes TITLE and URL, the same columns the
     * version-1 upgrade adds.
     */
    private String getMessageTableCreateQuery() {
        Map<String, Class<?>> messagesColumns = new HashMap<String, Class<?>>();
        messagesColumns.put("UUID", String.class);
        messagesColumns.put("REMOTE_PARTICIPANT_UUID", String.class);
        messagesColumns.put("DATE", Integer.class);
        messagesColumns.put("TEXT", String.class);
        messagesColumns.put("IS_INCOMING", Boolean.class);
        messagesColumns.put("DELIVERY_STATUS", Boolean.class);
        messagesColumns.put("READ", Boolean.class);
        messagesColumns.put("EVENT_UUID", String.class);
        messagesColumns.put("RELATED_ENTITY_UUID", String.class);
        messagesColumns.put("TYPE", Integer.class);
        // meeting
        messagesColumns.put("MEETING_UUID", String.class);
        messagesColumns.put("MEETING_STATUS", String.class);
        messagesColumns.put("TITLE", String.class);
        messagesColumns.put("URL", String.class);
        return createTableQuery("MESSAGES", "UUID", false, messagesColumns, null, null);
    }

    /**
     * MEETING uses a text UUID key and stores its dates as TEXT.
     */
    private String getSpeedDatingTableCreateQuery() {
        Map<String, Class<?>> meetingColumns = new HashMap<String, Class<?>>();
        meetingColumns.put("UUID", String.class);
        meetingColumns.put("END_DATE", String.class);
        meetingColumns.put("START_DATE", String.class);
        meetingColumns.put("REMOTE_ATTENDEE_UUID", String.class);
        meetingColumns.put("INITIATED_BY_REMOTE_ATTENDEE", Boolean.class);
        meetingColumns.put("STATUS", Integer.class);
        meetingColumns.put("LOCATION", String.class);
        meetingColumns.put("READ", Boolean.class);
        return createTableQuery("MEETING", "UUID", false, meetingColumns, null, null);
    }
}
