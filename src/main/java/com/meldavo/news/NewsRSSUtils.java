package com.meldavo.news;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts feed date text to epoch milliseconds and formats stored dates in the current event's
 * time zone; the display method falls back to pubDateToMillis when its input is not a number.
 */
public class NewsRSSUtils {


    public static long pubDateToMillis(@NonNull String pubDate) {
        SimpleDateFormat pubDateFormat;
        Date date;
        try {
            // English locale so day and month names parse on any device.
            pubDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            date = pubDateFormat.parse(pubDate.trim());
        } catch (ParseException e) {
            try{
                // The Z is matched literally and read as UTC, so text with an offset or fractional
                // seconds fails and yields 0.
                pubDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                pubDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = pubDateFormat.parse(pubDate.trim());
            } catch (ParseException e2){
                return 0;
            }
        }
        return date.getTime();
    }

    public static String getRssNewsDisplayDate(Context context, String pubDate) {
        // Stays empty when there is no current event.
        String displayedDate = "";
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            TimeZone timezone = event.getTimeZone();
            try {
                long timeInMillis;
                try {
                    // A numeric string is taken as epoch milliseconds.
                    timeInMillis = Long.valueOf(pubDate);
                } catch (NumberFormatException e){
                    timeInMillis = NewsRSSUtils.pubDateToMillis(pubDate);
                    if (timeInMillis == 0) {
                        return pubDate.trim();
                    }
                }
                // The system date format setting wins when set; otherwise the locale's medium date
                // format is used.
                String dateString = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                SimpleDateFormat dateFormat;
                if (TextUtils.isEmpty(dateString)) {
                    dateFormat = (SimpleDateFormat) DateFormat.getMediumDateFormat(context);
                } else {
                    dateFormat = new SimpleDateFormat(dateString);
                }
                dateFormat.setTimeZone(timezone);
                displayedDate = dateFormat.format(new Date(timeInMillis));
            } catch (Exception e) {
                displayedDate = pubDate.trim();
            }
        }
        return displayedDate;
    }

}
