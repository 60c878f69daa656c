package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.meldavo.message.Inboxable;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to message table
 */
public class MessageQueries {

    private static MessageQueries instance;
    private UserDatabaseHelper userDb;

    public MessageQueries(Context context) {
        userDb = UserDatabaseHelper.getInstance(context);
    }

    /**
     * Returns singleton instance of MessageQueries
     *
     * @param context application context
     * @return MessageQueries
     */
    public static MessageQueries getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageQueries.class) {
                if (instance == null) {
                    instance = new MessageQueries(context);
                }
            }
        }

        return instance;
    }

    /**
     * Stores message in DB.  A message that conflicts with an existing row is ignored
     * @param message Inboxable representing message to save in DB
     */
    public void storeMessage(Inboxable message) {
        SQLiteDatabase db = userDb.getWritableDatabase();

        // CONFLICT_IGNORE keeps the stored copy when the message already exists, so later state
        // changes must go through update.
        db.insertWithOnConflict("MESSAGES", null, message.toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);

    }

    /**
     * Marks specific message as read in DB
     *
     * @param uuid identifying message to mark as read
     */
    public void markMessageAsRead(String uuid) {
        SQLiteDatabase sqLiteDatabase = userDb.getWritableDatabase();

        //mark the content values as read
        ContentValues values = new ContentValues();
        values.put("READ", 1);

        sqLiteDatabase.update("MESSAGES", values, "UUID=?", new String[]{String.valueOf(uuid)});
    }

    /**
     * Marks entire conversation as read
     *
     * @param remoteParticipantUuid uuid of participant identifying chat
     */
    public void markAllConversationsAsRead(String remoteParticipantUuid) {
        SQLiteDatabase sqLiteDatabase = userDb.getWritableDatabase();

        //mark the content values as read
        ContentValues values = new ContentValues();
        values.put("READ", 1);

        // mark all messages in convo with that participant uuid as read
        String whereClause = "REMOTE_PARTICIPANT_UUID=?";
        sqLiteDatabase.update("MESSAGES", values, whereClause, new String[]{String.valueOf(remoteParticipantUuid)});

        // notify boxcursor and specific conversation cursor of update
        userDb.notifyObserversOnUIThread("allConversations");
        userDb.notifyObserversOnUIThread(remoteParticipantUuid + "conversation");
    }

    /**
     * Observers are notified even when no row was changed.
     */
    public boolean updateNetworkingMessage(NetworkingMessage networkingMessage) {
        boolean success = false;
        SQLiteDatabase sqLiteDatabase = userDb.getWritableDatabase();

        int rowsChanged = sqLiteDatabase.update("MESSAGES", networkingMessage.toContentValues(), "UUID=?", new String[]{String.valueOf(networkingMessage.getUuid())});
        userDb.notifyObserversOnUIThread("allConversations");
        userDb.notifyObserversOnUIThread(networkingMessage.getRemoteParticipantUuid() + "conversation");
        if (rowsChanged > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Outgoing messages with delivery status 0 and a date set, oldest first.
     */
    public Cursor getPendingConversations() {
        String select = "WHERE ";
        select += "IS_INCOMING" + "=0 AND ";
        select += "DELIVERY_STATUS" + "=0 AND ";
        select += "DATE" + " NOT NULL ";
        select += " ORDER BY " + "DATE" + " ASC ";

        Cursor cursor = userDb.query("MESSAGES", select);

        return cursor;
    }

    public Cursor getMessageCursor(String uuid) {
        String query = "SELECT * FROM MESSAGES WHERE UUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(uuid));
        Cursor cursor = userDb.rawQuery(query);
        // The cursor is positioned on the first row. The caller must check isAfterLast or getCount
        // when there is no match.
        cursor.moveToFirst();

        return cursor;
    }

    public Cursor getConversationsCursor(String remoteAttendeeUuid) {
        String whereClause = "WHERE " + "REMOTE_PARTICIPANT_UUID" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(remoteAttendeeUuid)) + " ";

        whereClause += " ORDER BY " + "DATE";

        Cursor cursor = userDb.query("MESSAGES", whereClause);
        return cursor;
    }

    public boolean deleteMessage(String uuid) {
        boolean success = false;
        SQLiteDatabase sqLiteDatabase = userDb.getWritableDatabase();

        int deleteReturnCode = sqLiteDatabase.delete("MESSAGES", "UUID = ?", new String[]{String.valueOf(uuid)});
        if (deleteReturnCode > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Deletes conversation with participant identified by remote_participant_uuid
     *
     * @param remoteParticipantUuid uuid used to identify conversation
     * @return success/failure
     */
    public boolean deleteConversation(String remoteParticipantUuid) {
        boolean success = false;
        SQLiteDatabase sqLiteDatabase = userDb.getWritableDatabase();
        int deleteReturnCode = sqLiteDatabase.delete("MESSAGES", "REMOTE_PARTICIPANT_UUID = ?", new String[]{String.valueOf(remoteParticipantUuid)});
        if (deleteReturnCode > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Cursor with all required fields for querying the messages + attendees + meeting tables for the
     * most recent conversation for each remote participant to display in the inbox
     *
     * @return Cursor of inbox entries
     */
    public Cursor getInboxMessagesCursor() {

        StringBuilder columnsBuilder = new StringBuilder();

        columnsBuilder.append("MESSAGES.*, ");

        columnsBuilder.append(attendeeColumns());

        columnsBuilder.append(", ").append(meetingColumns());

        String query = inboxMessagesQuery(columnsBuilder.toString());

        Cursor cursor = userDb.rawQuery(query);

        return cursor;
    }

    public void deleteAllMessages()
    {
        SQLiteDatabase db = userDb.getWritableDatabase();
        db.execSQL("DELETE FROM MESSAGES");
    }

    private String inboxMessagesQuery(String columns) {

        StringBuilder query = new StringBuilder();
        // The inner query sorts by DATE ascending. SQLite GROUP BY then gives one row per remote
        // participant when TYPE=1, and one row per message otherwise. Which row represents each
        // group depends on SQLite's bare-column behaviour, not on any SQL guarantee.
        query.append("SELECT * FROM (")
                .append("SELECT ").append(columns).append("\n")
                .append("  FROM MESSAGES\n")
                .append("  LEFT JOIN ATTENDEES ON MESSAGES.REMOTE_PARTICIPANT_UUID=ATTENDEES.UUID\n")
                .append("  LEFT JOIN MEETING ON MESSAGES.MEETING_UUID=MEETING.UUID\n")
                .append("  ORDER BY DATE ASC) \n")
                .append(" GROUP BY (CASE WHEN TYPE=1 THEN REMOTE_PARTICIPANT_UUID ELSE UUID END)\n")
                .append(" ORDER BY DATE DESC, READ ASC;");

        return query.toString();
    }

    private String meetingColumns() {
        List<String> cols = new ArrayList<>();
        cols.add("END_DATE");
        cols.add("START_DATE");
        cols.add("LOCATION");
        cols.add("INITIATED_BY_REMOTE_ATTENDEE");

        // The columns are qualified with their table by userDb.columns, because UUID and dates
        // exist in more than one joined table.
        return userDb.columns(cols, "MEETING");
    }

    private String attendeeColumns() {
        List<String> cols = new ArrayList<>();
        cols.add("UUID");
        cols.add("FULL_NAME");
        cols.add("FIRST_NAME");
        cols.add("LAST_NAME");
        cols.add("POSITION");
        cols.add("COMPANY");
        cols.add("TABLE_IMAGE_URL");
        cols.add("TITLE");

        return userDb.columns(cols, "ATTENDEES");
    }
}
