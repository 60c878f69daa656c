/*
 * Shows a one-item title section from the first row of the adapter's cursor. The row's track uuid
 * is looked up to draw a coloured track badge. Each view id in to is filled from the matching
 * column in from, unless a title set through setTitle overrides them all. For session entities a
 * formatted start date is also shown.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.Utils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.widget.TextRotated;

import java.util.Calendar;

public class TitleSectionAdapter extends MegCursorAdapter {

    /**
     * When non-empty, this replaces the column value in every mapped title view.
     */
    private String title;
    Context context;
    int layout;
    /**
     * Parallel to the to array: view to[i] is filled from column from[i], so from must be at least
     * as long as to.
     */
    private String[] from;
    private int[] to;

    public TitleSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        return cursor != null && cursor.getCount() > 0 ? 1 : 0;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh view is inflated every time and convertView is ignored, so no visibility carries
        // over from earlier rows.
        View view = inflater.inflate(layout, null);


        Cursor cursor = getCursor();

        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
                configureTrack(view, contentValues);
                configureTitle(view, contentValues, title);

                // The date is added only when the adapter's entity name matches the session alias,
                // ignoring case.
                if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())) {
                    configureSessionDetails(view, contentValues);
                }
            }
        }
        return view;
    }

    private void configureTitle(View view, ContentValues contentValues, String title) {
        for (int i = 0; i < to.length; i++) {
            TextView titleTextView = (TextView) view.findViewById(to[i]);
            if (titleTextView != null) {
                String newTitle;

                // With title "Keynote", every mapped view shows "Keynote". With no title, each
                // view shows its own column value.
                if (TextUtils.isEmpty(title)) {
                    newTitle = contentValues.getAsString(from[i]);
                } else {
                    newTitle = title;
                }

                // Empty values leave the view at its layout visibility.
                if (!TextUtils.isEmpty(newTitle)) {
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(newTitle);
                }
            }
        }
    }

    private void configureTrack(View view, ContentValues contentValues) {
        View trackView = view.findViewById(R.id.track);

        if (trackView != null) {
            String trackUuid = contentValues.getAsString(EntityColumns.TRACK_UUID);
            // Fetches the first track row whose UUID equals this row's track uuid.
            Cursor cursor = DBQueriesProvider.getFirstRowQueryForEntity(mContext, DatabaseEntityHelper.DatabaseEntityAliases.TRACK, EntityColumns.UUID, trackUuid, true).toCursor(mContext);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.copyCursorToContentValues(cursor, cv);

                    String trackColor = cv.getAsString(EntityColumns.TRACK.COLOR);
                    String shortTitle = cv.getAsString(EntityColumns.TRACK.SHORT_TITLE);

                    if (!TextUtils.isEmpty(trackColor)) {
                        trackView.setVisibility(View.VISIBLE);
                        // The colour is parsed as a decimal integer. "-65536" gives opaque red
                        // (0xFFFF0000), while a string such as "#FF0000" makes parseInt throw
                        // NumberFormatException.
                        trackView.setBackgroundColor(Integer.parseInt(trackColor));

                        String text = "";
                        if (!TextUtils.isEmpty(shortTitle)) {
                            text = shortTitle;
                        }

                        int color = Utils.getMatchingForegroundColorForBackgroundColor(trackColor);
                        if(EventsManager.getInstance().isKMApp()){
                            // In the KM app the badge text is always white, overriding the
                            // contrast colour chosen above.
                            color = mContext.getResources().getColor(android.R.color.white);
                        }
                        ((TextRotated) trackView).setText(text, color);
                    }
                }
                cursor.close();
            }
        }
    }

    private void configureSessionDetails(View view, ContentValues contentValues) {

        String startTimeEpoch = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);

        TextView dateTextView = (TextView) view.findViewById(R.id.date);

        if (dateTextView != null && !TextUtils.isEmpty(startTimeEpoch)) {

            // The database time is parsed to a Calendar and formatted from its milliseconds.
            Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeEpoch);
            dateTextView.setVisibility(View.VISIBLE);
            dateTextView.setText(DateTimeUtils.getFormattedDate(context, startTime.getTimeInMillis()));
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
