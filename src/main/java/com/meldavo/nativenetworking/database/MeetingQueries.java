package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Provides db access to meeting info table
 */
public class MeetingQueries {

    private static MeetingQueries instance;
    private UserDatabaseHelper userDb;

    public MeetingQueries(Context context){
        userDb = UserDatabaseHelper.getInstance(context);
    }

    /**
     * Returns singleton instance of MeetingQueries
     * @param context application context
     * @return MeetingQueries
     */
    public static MeetingQueries getInstance(Context context){
        if(instance == null){
            synchronized (MeetingQueries.class){
                if(instance == null){
                    instance = new MeetingQueries(context);
                }
            }
        }

        return instance;
    }

    /**
     * Adds Meeting info contained in ContentValues to the Meeting table, replacing on conflict
     * @param meetingValues meeting data
     * @return true if the row was written
     */
    public boolean insertMeetingRequest(ContentValues meetingValues)
    {
        SQLiteDatabase db = userDb.getWritableDatabase();

        // Replaces any existing row that conflicts. The insert returns -1 on failure.
        long success = db.insertWithOnConflict("MEETING", null, meetingValues, SQLiteDatabase.CONFLICT_REPLACE);
        if(success >= 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Marks entire conversation as read for a particular meeting (including the meeting data itself)
     * @param meetingUUID uuid of meeting
     */
    public void markMeetingAsRead(String meetingUUID)
    {
        SQLiteDatabase sqLiteDatabase = userDb.getWritableDatabase();

        //mark the content values as read
        ContentValues values = new ContentValues();
        values.put("READ", 1);

        // mark all messages/meetings in convo with that meeting uuid as read
        String whereClause = "MEETING_UUID=?";
        // Messages belonging to the meeting are marked first, then the meeting row. Both the inbox
        // key and the meeting key are notified.
        sqLiteDatabase.update("MESSAGES", values, whereClause, new String[]{String.valueOf(meetingUUID)});

        sqLiteDatabase.update("MEETING", values,"UUID=?",new String[]{String.valueOf(meetingUUID)});

        // notify boxcursor and specific conversation cursor of update
        userDb.notifyObserversOnUIThread("allConversations");
        userDb.notifyObserversOnUIThread(meetingUUID);
    }

    public void deleteAllMeetings()
    {
        SQLiteDatabase db = userDb.getWritableDatabase();
        db.execSQL("DELETE FROM MEETING");

    }
}
