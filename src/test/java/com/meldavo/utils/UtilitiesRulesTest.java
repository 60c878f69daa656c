/*
 * Checks DateTimeUtils, the colour helpers in Utils and ColorUtils, and MeglinkUtils' link
 * parameter parsing on a Robolectric application. The date checks run with the default zone set to
 * Berlin and restore the previous zone afterwards. The session time pattern is checked right after
 * the system 12/24 hour setting is written.
 */
package com.meldavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesRulesTest {

    @Test
    public void datesAndDayBoundsFollowTheTimeZone() {
        Context context = RuntimeEnvironment.getApplication();
        TimeZone previous = TimeZone.getDefault();
        // The zone is restored in finally, so a failing check cannot leave Berlin as the default
        // for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            checkDates(context);
        } finally {
            TimeZone.setDefault(previous);
        }
    }

    private static void checkDates(Context context) {
        // 2030-05-14 10:30 in Berlin (UTC+2)
        long session = 1904977800000L;
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        start.clear();
        start.set(2030, Calendar.MAY, 14);
        // The day starts at Berlin midnight of the session's date and ends 86,399,999 ms later,
        // the last millisecond of that day. Formatting the session as a date and parsing that text
        // back must also land on that midnight.
        assertEquals(start.getTimeInMillis(), DateTimeUtils.getStartOfDay(session));
        assertEquals(start.getTimeInMillis() + 86399999L, DateTimeUtils.getEndOfDay(session));
        assertEquals(start.getTimeInMillis(), DateTimeUtils.getFormattedDateInMillis(context,
                DateTimeUtils.getFormattedDate(context, session)));
        // A database time is the millis written as a decimal string.
        assertEquals("2030-05-14 10:30", android.text.format.DateFormat.format("yyyy-MM-dd kk:mm",
                DateTimeUtils.parseDatabaseTimeToCalendar(String.valueOf(session))).toString());
        // Text that is not a number gives null, and so does null.
        assertNull(DateTimeUtils.parseDatabaseTimeToCalendar("soon"));
        assertNull(DateTimeUtils.parseDatabaseTimeToCalendar(null));

        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("kk:mm", DateTimeUtils.getSessionTimePattern(context));
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals("hh:mm a", DateTimeUtils.getSessionTimePattern(context));
    }

    @Test
    public void coloursChosenForBackgroundsAndHeaders() {
        // Light backgrounds get dark text and dark ones light text: #FFFFFF gives dark grey,
        // #FFC107 black and #1976D2 white. A decimal string is read as a colour too; -16777216 is
        // 0xFF000000, opaque black, and gives light grey. Null gives white.
        assertEquals(Color.DKGRAY, Utils.getMatchingForegroundColorForBackgroundColor("#FFFFFF"));
        assertEquals(Color.BLACK, Utils.getMatchingForegroundColorForBackgroundColor("#FFC107"));
        assertEquals(Color.WHITE, Utils.getMatchingForegroundColorForBackgroundColor("#1976D2"));
        assertEquals(Color.LTGRAY, Utils.getMatchingForegroundColorForBackgroundColor("-16777216"));
        assertEquals(Color.WHITE, Utils.getMatchingForegroundColorForBackgroundColor(null));

        // Alpha 0.5 of 255 is 127.5, which comes out as 128, and the RGB part is unchanged.
        assertEquals(128, Color.alpha(ColorUtils.getColorWithAlpha(0xFF1976D2, 0.5f)));
        assertEquals(0x1976D2, ColorUtils.getColorWithAlpha(0xFF1976D2, 0.5f) & 0xFFFFFF);
        // Headers get lighter down the list, never below 80.
        assertEquals(255, ColorUtils.getGroupBackgroundAlpha(1, 2));
        assertEquals(175, ColorUtils.getGroupBackgroundAlpha(4, 2));
        assertEquals(80, ColorUtils.getGroupBackgroundAlpha(20, 2));
    }

    @Test
    public void meglinkParametersKeepValuesThatContainEquals() {
        // Only the first ? splits the link from its parameters, and only the first = in each
        // parameter splits its name from its value. The nested link therefore keeps its own
        // ?day=2. Parameters are split on &, and a name with no = maps to the empty string.
        Hashtable<String, String> parameters = MeglinkUtils.getMegLinkParameters(
                "meglink://networking/login?redirectMeglink=meglink://sessions?day=2&service=xing&signup");
        assertEquals("meglink://sessions?day=2", parameters.get("redirectMeglink"));
        assertEquals("xing", parameters.get("service"));
        assertEquals("", parameters.get("signup"));
    }
}
