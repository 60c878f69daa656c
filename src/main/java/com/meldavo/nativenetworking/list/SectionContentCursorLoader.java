package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads the attendees of one section of the current event, narrowed by the search query (a
 * where clause, may be empty), and reloads when that section's attendees change.
 */
public class SectionContentCursorLoader extends MEGCursorLoader {

    private final String sectionLabel;
    private final String query;

    public SectionContentCursorLoader(Context context, String sectionLabel, String query) {
        super(context);
        this.sectionLabel = sectionLabel;
        this.query = query;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        // The observer is keyed by section label, so only loaders for the section whose attendees
        // changed reload. Registering and unregistering must use the same label.
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver(sectionLabel, observer);
    }

    @Override
    public Cursor loadCursor() {
        // The query is passed through unchanged as the where clause.
        return AttendeeQueries.getInstance(getContext()).getAttendeesWithSectionLabel(sectionLabel, query);
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(sectionLabel, observer);
    }
}
