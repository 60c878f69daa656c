/*
 * Shows one session's timing as a single-item section built from the first row of the adapter's
 * cursor. getView copies that row into the shared contentValues field. It then fills either the
 * time and duration views or, for the KM app, the date, time and "more" links. configureKMMore
 * stores the session uuid, recurring id and start time in fields and counts the recurring siblings
 * at another time or on another day. When there are enough siblings it makes this adapter the
 * click listener for that container. onClick reruns the same query from those stored fields, lists
 * the rows in a dialog, and opens the chosen session through a meglink. A KM getView must
 * therefore run before any click can be handled.
 */
package com.meldavo.detailview.sections;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SessionInfoSectionAdapter extends MegCursorAdapter
        implements View.OnClickListener {

    String meglink;
    Context context;
    int layout;

    /**
     * Written by configureKMMore and read by onClick. The start time is kept in seconds, not
     * milliseconds.
     */
    private String recurringSessionId;
    private String startTimeEpoch;

    /**
     * Reused for every getView call and overwritten each time from the cursor's first row.
     */
    private ContentValues contentValues = new ContentValues();

    public SessionInfoSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        // The whole cursor is shown as at most one list item, whatever its row count.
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

        if (convertView == null) {
            // A recycled view is reused as it is, so only fields set below change on it.
            convertView = inflater.inflate(layout, null);
        }

        Cursor cursor = getCursor();

        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {

            // Only the first row is displayed; any further rows are ignored.
            if (cursor.moveToFirst()) {
                DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
                if(EventsManager.getInstance().isKMApp()){
                    configureKMSessionDetails(convertView);
                } else {
                    configureSessionDetails(convertView);
                }
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Cursor cursor = null;

        if (id == R.id.time_container) {
            // Uses the uuid, recurring id and start seconds saved by the last configureKMMore
            // call. Only containers wired there can reach this branch.
            cursor = DBQueriesProvider.getSessionRecurringSiblingsDifferentTime(uuid, recurringSessionId, startTimeEpoch).toCursor(context);

        } else if (id == R.id.date_container) {
            cursor = DBQueriesProvider.getSessionRecurringSiblingsDifferentDay(uuid, recurringSessionId, startTimeEpoch).toCursor(context);
        } else {
            return;
        }

        // The rows are copied out before the cursor is closed, so the dialog's adapter does not
        // depend on the cursor.
        List<ContentValues> sessions = cursorToList(cursor);
        cursor.close();

        ArrayAdapter<ContentValues> adapter = createArrayAdapter(sessions);
        AlertDialog dialog = createAlertDialog(adapter);
        dialog.show();
    }

    private void configureSessionDetails(View view) {

        String startTimeEpoch = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
        String endTimeEpoch = contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);
        TextView timeTextView = (TextView) view.findViewById(R.id.time);

        if (timeTextView != null && !TextUtils.isEmpty(startTimeEpoch) && !TextUtils.isEmpty(endTimeEpoch)) {
            timeTextView.setVisibility(View.VISIBLE);
            // Shown only when both epochs are present; otherwise the view keeps its layout
            // visibility.
            timeTextView.setText(LocalizationManager.getString("meg_time") + ": " + getClockString(startTimeEpoch, endTimeEpoch));
        }

        TextView durationTextView = (TextView) view.findViewById(R.id.duration);

        if (durationTextView != null && !TextUtils.isEmpty(startTimeEpoch) && !TextUtils.isEmpty(endTimeEpoch)) {
            durationTextView.setVisibility(View.VISIBLE);

            // Treats the difference as milliseconds and truncates to whole minutes. For example,
            // 5,430,000 ms gives 90. A non-numeric value makes parseLong throw
            // NumberFormatException.
            String sessionDuration = String.valueOf((Long.parseLong(endTimeEpoch) - Long.parseLong(startTimeEpoch)) / (60L * 1000L)) ;
            durationTextView.setText(LocalizationManager.getString("duration") + ": " + sessionDuration + " " + LocalizationManager.getString("mins"));
        }


    }

    private void configureKMSessionDetails(View view) {
        TextView dateTxt = (TextView) view.findViewById(R.id.date);
        TextView timeTxt = (TextView) view.findViewById(R.id.time);

        if (dateTxt != null) {
            String startTimeEpoch =
                    contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
            // No emptiness check here. A null or non-numeric start makes Long.valueOf throw
            // NumberFormatException.
            String dateText = DateTimeUtils.getWeekdayAndMediumFormattedDate(context, Long.valueOf(startTimeEpoch));
            dateTxt.setText(dateText);
            dateTxt.setVisibility(View.VISIBLE);
        }

        if (timeTxt != null) {
            String endTimeEpoch = contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);
            String timeText = getClockString(contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH), endTimeEpoch);
            timeTxt.setText(timeText);
            timeTxt.setVisibility(View.VISIBLE);
        }
        configureKMMore(view);
    }

    private void configureKMMore(View view) {
        uuid = contentValues.getAsString(EntityColumns.UUID);
        // Milliseconds are converted to seconds for the sibling queries: 1,500,000 becomes "1500".
        // A missing value makes unboxing the Long throw NullPointerException.
        startTimeEpoch = String.valueOf(contentValues.getAsLong(EntityColumns.START_TIME_EPOCH)/1000);
        recurringSessionId = contentValues.getAsString(EntityColumns.RECURRING_SESSION);

        Cursor differentTimeCursor = DBQueriesProvider.getSessionRecurringSiblingsDifferentTime(uuid, recurringSessionId, startTimeEpoch).toCursor(context);
        Cursor differentDayCursor = DBQueriesProvider.getSessionRecurringSiblingsDifferentDay(uuid, recurringSessionId, startTimeEpoch).toCursor(context);

        // The link appears only when the query returns at least two rows.
        if(differentTimeCursor.getCount() > 1) {
            TextView timeMoreTxt = (TextView) view.findViewById(R.id.time_more);
            if (timeMoreTxt != null ) {
                timeMoreTxt.setText(LocalizationManager.getString("more_locations"));
                timeMoreTxt.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                timeMoreTxt.setVisibility(View.VISIBLE);
                // This adapter becomes the listener, and onClick tells the two containers apart by
                // view id.
                view.findViewById(R.id.time_container).setOnClickListener(this);
            }
        }

        if(differentDayCursor.getCount() > 1) {
            TextView dateMoreTxt = (TextView) view.findViewById(R.id.date_more);
            if (dateMoreTxt != null ) {
                dateMoreTxt.setText(LocalizationManager.getString("more_locations"));
                dateMoreTxt.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                dateMoreTxt.setVisibility(View.VISIBLE);
                view.findViewById(R.id.date_container).setOnClickListener(this);
            }
        }
        // Both cursors are closed once their counts have been read.
        differentTimeCursor.close();
        differentDayCursor.close();
    }




    /**
     * Formats both epochs with the same pattern and joins them with " - ". The pattern is 12-hour
     * with an AM/PM marker when the device uses 12-hour time, otherwise 24-hour.
     */
    private String getClockString(String startTimeEpoch, String endTimeEpoch) {
        Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeEpoch);
        Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeEpoch);

        String pattern;
        if (DateTimeUtils.is12HoursFormat(context)) {
            pattern = "hh:mm a";
        } else {
            pattern = "kk:mm";
        }

        return DateFormat.format(pattern, startTime) + " - " + DateFormat.format(pattern, endTime);

    }

    /**
     * Expects at least one row. The first row is copied without checking the result of
     * moveToFirst, and each row gets its own ContentValues.
     */
    private List<ContentValues> cursorToList(@NonNull Cursor sessionCursor) {
        List<ContentValues> sessions = new ArrayList<>();

        sessionCursor.moveToFirst();
        do {
            ContentValues cv = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(sessionCursor, cv);
            sessions.add(cv);
        } while (sessionCursor.moveToNext());
        return sessions;
    }

    private ArrayAdapter<ContentValues> createArrayAdapter(List<ContentValues> sessions) {
        // Replaces the default text of each item with the session's weekday and medium date, then
        // " - " and its start time without seconds.
        return new ArrayAdapter<ContentValues>(context, R.layout.km_simple_list_item, R.id.text_view, sessions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ContentValues session = getItem(position);
                long startTimeEpoch = session.getAsLong(EntityColumns.START_TIME_EPOCH);
                String dateTimeText =
                        DateTimeUtils.getWeekdayAndMediumFormattedDate(context, startTimeEpoch);
                dateTimeText += " - ";
                dateTimeText +=
                        DateTimeUtils.getFormattedTimeWithoutSeconds(context, startTimeEpoch);
                TextView textView = (TextView) view.findViewById(R.id.text_view);
                textView.setText(dateTimeText);

                return view;
            }


        };
    }

    private AlertDialog createAlertDialog(ArrayAdapter<ContentValues> arrayAdapter) {
        return new AlertDialog.Builder(context).setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String uuid = arrayAdapter.getItem(which).getAsString(EntityColumns.UUID);
                        // The context must be a FragmentActivity, or this cast throws
                        // ClassCastException. The chosen row's uuid becomes the path of the
                        // meglink.
                        FragmentLauncher.handleMeglink((FragmentActivity)context, null, "meglink://sessions/" + uuid, 0, null);
                    }
                }).create();
    }
}
