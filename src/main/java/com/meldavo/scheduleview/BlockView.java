package com.meldavo.scheduleview;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.TextView;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.Utils;

import java.util.Vector;

/**
 * One block of the timetable: a session, or several overlapping sessions of the same location
 * merged together, drawn in the location's column over the time they span. It is coloured with
 * the first session's track colour, or the event's primary colour when that has none.
 */
public class BlockView extends TextView {

    private final Vector<ContentValues> sessions = new Vector<ContentValues>();
    private final int column;
    private long startTime;
    private long endTime;

    /**
     * The session must carry both epoch times; a missing one comes back from getAsLong as null and
     * fails on unboxing.
     */
    public BlockView(Context context, ContentValues session, int column) {
        super(context);
        this.column = column;
        startTime = session.getAsLong(EntityColumns.SESSION.START_TIME_EPOCH);
        endTime = session.getAsLong(EntityColumns.SESSION.END_TIME_EPOCH);

        // Must be a decimal colour int as a string, because parseInt below throws on anything
        // else.
        String trackColor = session.getAsString("trackColor");
        if (TextUtils.isEmpty(trackColor)) {
            // The primary colour is turned into a string so both cases go through parseInt and the
            // foreground helper, which takes a string.
            trackColor = String.valueOf(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
        setBackgroundColor(Integer.parseInt(trackColor));
        setTextColor(Utils.getMatchingForegroundColorForBackgroundColor(trackColor));
        setGravity(Gravity.CENTER);
        setEllipsize(TruncateAt.END);
        // 4dp in pixels, e.g. 8 at density 2.0.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setClickable(true);

        // Sets the text. min and max against its own times leave the span unchanged.
        addSession(session);
    }

    /**
     * Merges a session into this block; the block grows to span all of its sessions.
     */
    public void addSession(ContentValues session) {
        // Titles are listed one per line in merge order. The colour stays that of the first
        // session.
        sessions.add(session);
        // For example, a 10:00–11:00 block merged with 10:30–12:00 becomes 10:00–12:00.
        startTime = Math.min(startTime, session.getAsLong(EntityColumns.SESSION.START_TIME_EPOCH));
        endTime = Math.max(endTime, session.getAsLong(EntityColumns.SESSION.END_TIME_EPOCH));

        StringBuilder text = new StringBuilder();
        for (ContentValues cv : sessions) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(cv.getAsString(EntityColumns.TITLE));
        }
        setText(text);
    }

    /**
     * The live vector, not a copy.
     */
    public Vector<ContentValues> getSessions() {
        return sessions;
    }

    public int getColumn() {
        return column;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
