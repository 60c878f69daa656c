/*
 * Wraps a Calendar for a time spinner and exposes its milliseconds and a formatted time string.
 * toString returns that string, so an adapter that displays items through toString shows the
 * formatted time.
 */
package com.meldavo.listview;

import android.content.Context;
import android.text.format.DateFormat;

import com.meldavo.utils.DateTimeUtils;

import java.util.Calendar;

/*
 * Wrapper for time to display a custom time string in the spinner 
 */
public class TimeSpinnerItem {
    private Context context;

    private Calendar calendar;

    public TimeSpinnerItem(Context context, Calendar calendar) {
        super();
        this.context = context;
        this.calendar = calendar;
    }

    public long getMillis() {
        return calendar.getTimeInMillis();
    }
    
    public String getTime() {
        // The milliseconds are turned into a decimal string and parsed back by
        // parseDatabaseTimeToCalendar. They are then formatted with the session section pattern
        // for this context.
        String properttedTimeString = (String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(context), DateTimeUtils.parseDatabaseTimeToCalendar(Long.toString(calendar.getTimeInMillis())));
        return properttedTimeString;
    }

    @Override
    public String toString() {
        return getTime();
    }
}
