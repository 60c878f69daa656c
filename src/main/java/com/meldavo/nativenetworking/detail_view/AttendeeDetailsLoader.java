/*
 * Loads the ATTENDEES row for a single attendee UUID and watches that UUID for changes. loadCursor
 * builds the WHERE clause as text, and registerObserver and unregisterObserver attach and detach
 * the content observer under the same UUID through UserDatabaseHelper.
 */
package com.meldavo.nativenetworking.detail_view;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.user_database.UserDatabaseHelper;

public class AttendeeDetailsLoader extends MEGCursorLoader {
    private String attendeeUuid;

    public AttendeeDetailsLoader(Context context, String attendeeUuid) {
        super(context);
        this.attendeeUuid = attendeeUuid;
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver(attendeeUuid, observer);
    }

    @Override
    public Cursor loadCursor() {
        StringBuilder sb = new StringBuilder(" WHERE ");
        // Single quotes are doubled so the value stays inside the SQL literal, e.g. O'Neil becomes
        // 'O''Neil'. String.valueOf turns a null uuid into the text "null".
        sb.append("UUID").append("='").append(String.valueOf(attendeeUuid).replace("'", "''")).append("'");
        Cursor cursor = UserDatabaseHelper.getInstance(getContext()).query("ATTENDEES", sb.toString());
        return cursor;
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(attendeeUuid, observer);
    }
}
