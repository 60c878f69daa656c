/*
 * Cursor loader that joins MEETING with ATTENDEES on the remote attendee uuid, sorted by start
 * date. It loads either every meeting or only the one with the given uuid. Its observer key
 * follows the mode: the meeting uuid itself for one meeting, ALL_MEETINGS_OBSERVER otherwise. A
 * change must be notified under the matching key to trigger a reload.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads the meetings (all of them, or the one with the given uuid), each row holding the meeting's
 * columns and its remote attendee's name, company, position and image, and reloads on change.
 */
public class MeetingLoader extends MEGCursorLoader {

    private final String meetingUuid;
    private final String observerKey;

    public MeetingLoader(Context context, String meetingUuid) {
        super(context);
        this.meetingUuid = meetingUuid;
        // A null uuid selects list mode. The same key is used for registering and unregistering,
        // so the observer is always removed from the list it was added to.
        observerKey = meetingUuid != null ? meetingUuid : UserDatabaseHelper.ALL_MEETINGS_OBSERVER;
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver(observerKey, observer);
    }

    @Override
    public Cursor loadCursor() {
        // MEETING.rowid is aliased to _id because Android cursor adapters need that column. The
        // LEFT JOIN keeps meetings whose remote attendee has no ATTENDEES row; their attendee
        // columns come back null.
        String query = "SELECT MEETING.rowid AS _id, ATTENDEES.TITLE, ATTENDEES.FULL_NAME, ATTENDEES.FIRST_NAME, "
                + "ATTENDEES.LAST_NAME, ATTENDEES.COMPANY, ATTENDEES.POSITION, ATTENDEES.TABLE_IMAGE_URL, MEETING.* "
                + "FROM MEETING LEFT JOIN ATTENDEES ON MEETING.REMOTE_ATTENDEE_UUID=ATTENDEES.UUID";
        String[] args = null;
        if (meetingUuid != null) {
            query += " WHERE MEETING.UUID=?";
            args = new String[]{meetingUuid};
        }
        query += " ORDER BY MEETING.START_DATE";
        return UserDatabaseHelper.getInstance(getContext()).getReadableDatabase().rawQuery(query, args);
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(observerKey, observer);
    }
}
