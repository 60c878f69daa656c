package com.meldavo.ngn.services;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 timestamps in UTC to the second, e.g. "2015-03-01T09:30:00Z".
 */
public class ISO8601 {

    public static String now() {
        // A new format is made per call, since SimpleDateFormat instances are not thread-safe to
        // share. Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
