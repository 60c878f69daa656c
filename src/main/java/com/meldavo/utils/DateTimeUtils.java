/*
 * Formats, parses and computes day bounds for epoch-millisecond times, and sends session times to
 * the calendar app. Each formatter comes from Android's locale-aware DateFormat factories and
 * passes through inZone before use, so the zone is chosen per call, either by getTimeZone or by an
 * explicit argument. Session rows stored as ContentValues flow through parseDatabaseTimeToCalendar
 * into addToCalendar.
 */
package com.meldavo.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.format.DateFormat;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Dates and times of the event content. Values are epoch milliseconds and are shown in the current
 * event's time zone (the device zone when no event is open), except where the name says default
 * time zone.
 */
public class DateTimeUtils {

    /**
     * One day less one millisecond: 86,400,000 - 1 = 86,399,999, so getEndOfDay lands on the day's
     * last millisecond rather than the next midnight.
     */
    private static final long DAY_LAST_MILLISECOND = 24L * 60 * 60 * 1000 - 1;

    /**
     * Looked up on every call, so opening another event changes the zone of all later results.
     */
    private static TimeZone getTimeZone() {
        Event event = EventsManager.getInstance().getCurrentEvent();
        return event != null ? event.getTimeZone() : TimeZone.getDefault();
    }

    /**
     * Sets the zone on the given format object itself and returns that same object, so calls can
     * be chained.
     */
    private static java.text.DateFormat inZone(java.text.DateFormat format, TimeZone timeZone) {
        format.setTimeZone(timeZone);
        return format;
    }

    /**
     * Returns null when the value is not a number of milliseconds.
     */
    public static Calendar parseDatabaseTimeToCalendar(String epochMillis) {
        // The trim lets padded values such as " 1000 " parse; a null value fails in trim and, like
        // text such as "abc", ends in the null return.
        try {
            Calendar calendar = Calendar.getInstance(getTimeZone());
            calendar.setTimeInMillis(Long.parseLong(epochMillis.trim()));
            return calendar;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    public static String getFormattedDate(Context context, long millis) {
        return inZone(DateFormat.getDateFormat(context), getTimeZone()).format(millis);
    }

    public static String getFormattedDate(Context context, long millis, String timeZoneId) {
        return inZone(DateFormat.getDateFormat(context), TimeZone.getTimeZone(timeZoneId)).format(millis);
    }

    /**
     * Reads back a date written by getFormattedDate, giving the start of that day; 0 when it does
     * not parse.
     */
    public static long getFormattedDateInMillis(Context context, String formattedDate) {
        try {
            // The short date format has no time fields, so the parsed value is midnight of that
            // day in the current zone.
            return inZone(DateFormat.getDateFormat(context), getTimeZone()).parse(formattedDate).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getFormattedTimeWithoutSeconds(Context context, long millis) {
        return inZone(DateFormat.getTimeFormat(context), getTimeZone()).format(millis);
    }

    public static String getDefaultTimezoneFormattedTimeWithoutSeconds(Context context, long millis) {
        return inZone(DateFormat.getTimeFormat(context), TimeZone.getDefault()).format(millis);
    }

    public static String getMediumFormattedDate(Context context, long millis) {
        return inZone(DateFormat.getMediumDateFormat(context), getTimeZone()).format(millis);
    }

    public static String getWeekdayAndMediumFormattedDate(Context context, long millis) {
        // The weekday comes from a calendar in the same zone as the date, so both parts name the
        // same day.
        Calendar calendar = Calendar.getInstance(getTimeZone());
        calendar.setTimeInMillis(millis);
        return DateFormat.format("EEEE", calendar) + ", " + getMediumFormattedDate(context, millis);
    }

    public static boolean is12HoursFormat(Context context) {
        return !DateFormat.is24HourFormat(context);
    }

    /**
     * Pattern for DateFormat.format: "hh:mm a" on a 12-hour clock, else "kk:mm".
     */
    public static String getSessionTimePattern(Context context) {
        return is12HoursFormat(context) ? "hh:mm a" : "kk:mm";
    }

    /**
     * Section headers use the same pattern as session rows.
     */
    public static String getSessionSectionTimePattern(Context context) {
        return getSessionTimePattern(context);
    }

    public static long getStartOfDay(long millis) {
        // Clears hour, minute, second and millisecond in the current zone; for example 14:30 on a
        // day becomes 00:00 of that day in that zone, not in UTC.
        Calendar calendar = Calendar.getInstance(getTimeZone());
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getEndOfDay(long millis) {
        return getStartOfDay(millis) + DAY_LAST_MILLISECOND;
    }

    /**
     * Opens the calendar app's new-event screen. Null start or end times are left for the user.
     */
    public static void addToCalendar(Context context, Calendar begin, Calendar end, String title,
                                     String location, String description) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        // Each time extra is added only when given, so the calendar app shows its own default for
        // a missing one.
        if (begin != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTimeInMillis());
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis());
        }
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        context.startActivity(intent);
    }

    /**
     * One new-event screen per session row.
     */
    public static void bulkAddToCalendar(Activity activity, List<ContentValues> sessions) {
        // Calls startActivity once per row, in list order; an empty list opens nothing.
        for (ContentValues session : sessions) {
            addToCalendar(activity,
                    parseDatabaseTimeToCalendar(session.getAsString(EntityColumns.START_TIME_EPOCH)),
                    parseDatabaseTimeToCalendar(session.getAsString(EntityColumns.END_TIME_EPOCH)),
                    session.getAsString(EntityColumns.TITLE),
                    session.getAsString(EntityColumns.ROW_BOTTOM),
                    session.getAsString(EntityColumns.DESCRIPTION));
        }
    }
}
