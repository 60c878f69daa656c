/*
 * Base for inbox messages: holds the fields every message type shares, writes them to
 * ContentValues under the column-name constants, and reads them back from a Cursor with the same
 * keys. The uuid is created lazily on first read, so a persisted row always carries one.
 * getFormattedDate shows the message date relative to the current day, and getEvent resolves the
 * stored event uuid through the EventsManager singleton.
 */
package com.meldavo.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.DateTimeUtils;

import java.util.Calendar;

public abstract class GenericMessage implements Inboxable
{
    /**
     * Type codes stored in the TYPE column; InboxAdapter binds codes 1 and 2 as networking
     * messages and every other code as a plain message.
     */
    public static final int TYPE_CONVERSATION = 1;
    public static final int TYPE_MEETING = 2;
    public static final int TYPE_PUSH = 3;
    public static final int TYPE_BEACON = 4;
    public static final int TYPE_SESSION_REMINDER = 5;

    /**
     * Column names shared by toContentValues and initFromCursor; renaming one on only one side
     * means rows no longer read back.
     */
    public static final String UUID = "UUID";
    public static final String TEXT = "TEXT";
    public static final String DATE = "DATE";
    public static final String READ = "READ";
    public static final String TYPE = "TYPE";
    public static final String TITLE = "TITLE";
    public static final String URL = "URL";
    public static final String EVENT_UUID = "EVENT_UUID";

    protected String uuid;
    protected String text;
    /**
     * Epoch milliseconds, as both DateFormat.format and the date helpers below expect.
     */
    protected long date;
    protected boolean isRead;
    protected int type;
    protected String title;
    protected String url;
    protected String eventUuid;

    @Override
    public String getUuid()
    {
        // A null or empty uuid is replaced by a random one and stored, so later calls, including
        // toContentValues, return the same id.
        if (TextUtils.isEmpty(uuid))
        {
            uuid = java.util.UUID.randomUUID().toString();
        }
        return uuid;
    }

    public String getTitle()
    {
        return title;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }


    @Override
    public boolean isRead()
    {
        return isRead;
    }

    public String getUrl()
    {
        return url;
    }

    public void setRead(boolean read)
    {
        isRead = read;
    }

    @Override
    public long getDate()
    {
        return date;
    }

    //Today: show the time only; yesterday: show the localized "yesterday";
    //otherwise show the date in medium format
    @Override
    public String getFormattedDate(Context context)
    {
        String timeInString;

        // Calendar days are compared as eight-digit yyyyMMdd integers in the device's default time
        // zone, so the time of day is ignored: 23:59 yesterday and 00:01 today give different
        // integers.
        int currentDateInt = Integer.parseInt(android.text.format.DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString());
        int dateInt = Integer.parseInt(android.text.format.DateFormat.format("yyyyMMdd", date).toString());
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls back across month and year boundaries, so on the first of a month
        // this yields the last day of the previous month.
        yesterday.add(Calendar.DATE, -1);
        int yesterdayInt = Integer.parseInt(android.text.format.DateFormat.format("yyyyMMdd", yesterday).toString());

        if (currentDateInt == dateInt)
        {
            timeInString = DateTimeUtils.getDefaultTimezoneFormattedTimeWithoutSeconds(context, date);
        }
        else if (dateInt == yesterdayInt)
        {
            timeInString = LocalizationManager.getString("yesterday");
        }
        else
        {
            // Any other day, including one later than today, falls to the medium date format.
            timeInString = DateTimeUtils.getMediumFormattedDate(context, date);
        }
        return timeInString;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    @Override
    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getEventUuid()
    {
        return eventUuid;
    }

    public void setEventUuid(String eventUuid)
    {
        this.eventUuid = eventUuid;
    }

    public Event getEvent()
    {
        // Looked up again on every call; nothing is cached here.
        return EventsManager.getInstance().getEventWithUuid(eventUuid);
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put(UUID, getUuid());
        cv.put(TEXT, text);
        // The date is written as its decimal string, while initFromCursor reads it back with
        // getLong.
        cv.put(DATE, String.valueOf(date));
        // Stored as a Boolean; initFromCursor counts the message as read only when the stored
        // value reads back as the short 1.
        cv.put(READ, isRead);
        cv.put(TYPE, type);
        cv.put(TITLE, title);
        cv.put(URL, url);
        cv.put(EVENT_UUID, eventUuid);
        return cv;
    }

    @Override
    public void initFromCursor(Cursor messageCursor)
    {
        // The cursor must already be on a row that has all eight columns; getColumnIndex returns
        // -1 for a missing column.
        uuid = messageCursor.getString(messageCursor.getColumnIndex(UUID));
        title = messageCursor.getString(messageCursor.getColumnIndex(TITLE));
        text = messageCursor.getString(messageCursor.getColumnIndex(TEXT));
        isRead = messageCursor.getShort(messageCursor.getColumnIndex(READ)) == 1;
        date = messageCursor.getLong(messageCursor.getColumnIndex(DATE));
        eventUuid = messageCursor.getString(messageCursor.getColumnIndex(EVENT_UUID));
        // The type is read as a short and widened to int, so codes must fit in a short.
        type = messageCursor.getShort(messageCursor.getColumnIndex(TYPE));
        url = messageCursor.getString(messageCursor.getColumnIndex(URL));
    }
}
