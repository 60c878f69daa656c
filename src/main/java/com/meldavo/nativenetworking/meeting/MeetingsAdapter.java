/*
 * Turns meeting rows into list items. Each row yields both the remote attendee and the meeting. A
 * static bindView fills in the attendee name, the date and time range, the location, the status
 * label and the avatar. Because it takes the image loader and an inbox flag as arguments, other
 * screens can bind the same layout without a cursor; this adapter always passes false. Each setter
 * looks up its view by id and skips it when the layout does not have it.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

public class MeetingsAdapter extends CursorAdapter {

    Context context;
    private LayoutInflater inflater;
    /**
     * Null until setImageLoader is called; the cursor bindView passes whatever is set at bind
     * time, so it must be set before rows are bound.
     */
    private ImageLoader imageLoader;


    public MeetingsAdapter(Context context, Cursor c) {
        // false turns off automatic requery; the owner hands in new cursors through changeCursor.
        super(context, c, false);

        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContentValues contentValues = new ContentValues();
        // The same row is read twice: copied into ContentValues to build the Attendee, then read
        // again by Meeting.fromCursor, so the cursor must carry both attendee and meeting columns.
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
        Attendee remoteAttendee = Attendee.attendeeFromContentValues(contentValues);
        Meeting meeting = Meeting.fromCursor(cursor);
        bindView(context, view, remoteAttendee, meeting, imageLoader, false);
    }

    public static void bindView(Context context, View view, Attendee remoteAttendee, Meeting meeting, ImageLoader imageLoader, boolean isInboxMeeting) {
        setAttendeeName(view, remoteAttendee);
        setMeetingTime(view, meeting);
        setMeetingLocation(view, meeting);
        setMeetingStatus(view, meeting, isInboxMeeting);
        setAttendeeImage(imageLoader, view, remoteAttendee);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_meeting, parent, false);
    }


    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    private static void setAttendeeName(View view, Attendee remoteAttendee) {
        MegTextView txtRemoteAttendeeFullName = (MegTextView)view.findViewById(R.id.txtRemoteAttendeeFullName);
        if (txtRemoteAttendeeFullName != null) {
            txtRemoteAttendeeFullName.setText(remoteAttendee.getFullName());
        }
    }

    private static void setAttendeeImage(ImageLoader imageLoader, View view, Attendee remoteAttendee) {
        // The attendee's initials go to the helper together with the URL, so the image view gets
        // both the URL and the attendee's initials.
        String imageUrl = remoteAttendee.getTableImageUrl();
        NetworkImageView imgVwIcon = (NetworkImageView)view.findViewById(R.id.image);
        if (imgVwIcon != null) {
            Utils.setupItemImageUrlWithPlaceHolder(imageLoader, imgVwIcon, remoteAttendee.getInitials(), imageUrl, 19);
        }
    }

    private static void setMeetingTime(View view, Meeting meeting) {
        MegTextView txtMeetingTime = (MegTextView)view.findViewById(R.id.txtMeetingTime);

        if (txtMeetingTime != null) {
            long startTime = meeting.getStartDate();
            long endTime = meeting.getEndDate();

            // The date comes from the start time only, so a meeting that runs past midnight shows
            // only its start day.
            String dateValue = DateTimeUtils.getFormattedDate(view.getContext(), startTime);

            // time range "start - end"
            String timeValue = DateTimeUtils.getFormattedTimeWithoutSeconds(view.getContext(), startTime)
                    .concat(" - ")
                    .concat(DateTimeUtils.getFormattedTimeWithoutSeconds(view.getContext(), endTime));

            // The localized pattern gets the date as its first argument and the "start - end"
            // range as its second.
            String timeAndDate = String.format(LocalizationManager.getString("meeting_date_and_time"), dateValue, timeValue);

            txtMeetingTime.setText(timeAndDate);

        }
    }

    private static void setMeetingLocation(View view, Meeting meeting) {
        MegTextView txtMeetingLocation = (MegTextView)view.findViewById(R.id.txtMeetingLocation);

        if (txtMeetingLocation != null) {
            String locationValue = meeting.getLocation();
            txtMeetingLocation.setText(locationValue);
        }
    }

    private static void setMeetingStatus(View view, Meeting meeting, boolean isInboxMeeting) {
        MegTextView txtMeetingStatus = (MegTextView)view.findViewById(R.id.txtMeetingStatus);

        if (txtMeetingStatus != null) {
            // Set visible on every bind, so a recycled row never keeps a hidden status.
            txtMeetingStatus.setVisibility(View.VISIBLE);

            // The color is computed for inbox rows too, but it is only applied below for non-inbox
            // rows.
            int color = MeetingsManager.getMeetingStatusColor(meeting);
            String text = MeetingsManager.getMeetingStatusText(meeting, isInboxMeeting);

            txtMeetingStatus.setText(text);

            // inbox meetings keep their default status background
            if (!isInboxMeeting) {
                txtMeetingStatus.setBackgroundColor(color);
            }
        }
    }

}
