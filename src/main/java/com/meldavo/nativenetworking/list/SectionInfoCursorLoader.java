/*
 * Cursor loader for the ATTENDEE_SECTIONS rows of the current event, sorted by DISPLAY_ORDER. It
 * registers and unregisters under the same SECTION_INFO_OBSERVER key, so a notification for that
 * key makes it reload.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads the attendee sections of the current event in display order, and reloads when the
 * sections change.
 */
public class SectionInfoCursorLoader extends MEGCursorLoader {

    public SectionInfoCursorLoader(Context context) {
        super(context);
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver(UserDatabaseHelper.SECTION_INFO_OBSERVER, observer);
    }

    @Override
    public Cursor loadCursor() {
        Event event = EventsManager.getInstance().getCurrentEvent();
        // With no current event, String.valueOf turns the null uuid into the text "null". The
        // query then compares EVENT_UUID against that text, not against SQL NULL.
        String eventUuid = event != null ? event.getUuid() : null;
        return UserDatabaseHelper.getInstance(getContext()).getReadableDatabase().rawQuery(
                "SELECT * FROM ATTENDEE_SECTIONS WHERE EVENT_UUID=? ORDER BY DISPLAY_ORDER",
                new String[]{String.valueOf(eventUuid)});
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(UserDatabaseHelper.SECTION_INFO_OBSERVER, observer);
    }
}
