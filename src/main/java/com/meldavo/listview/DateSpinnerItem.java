/*
 * Pairs a millisecond timestamp with a context so it can be shown as a formatted date.
 */
package com.meldavo.listview;

import android.content.Context;

import com.meldavo.utils.DateTimeUtils;

public class DateSpinnerItem {
    private long millis;
    private Context context;

    public DateSpinnerItem(Context context, long millis) {
        this.context = context;
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }

    public String getDate() {
        return DateTimeUtils.getFormattedDate(context, millis);
    }

    /**
     * Adapters that render items through toString show the formatted date.
     */
    @Override
    public String toString() {
        return getDate();
    }
}
