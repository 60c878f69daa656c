package com.meldavo.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * An entry of the inbox, stored as a row of the MESSAGES table of the user database.
 */
public interface Inboxable
{
    /**
     * Marking read and deleting both look the entry up by this uuid, so it must be unique within
     * the table.
     */
    String getUuid();

    boolean isRead();

    long getDate();

    String getFormattedDate(Context context);

    int getType();

    ContentValues toContentValues();

    void initFromCursor(Cursor cursor);

    int getCellLayoutId();
}
