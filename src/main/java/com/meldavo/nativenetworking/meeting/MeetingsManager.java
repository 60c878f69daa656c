/*
 * Maps a meeting's status to the color and label shown in meeting lists. Both methods convert the
 * status string with Meeting.statusToInt and switch on the same codes. For pending meetings the
 * result also depends on whether the remote attendee started the meeting. Codes 4 and 5 share a
 * branch. Inbox callers get their own set of label keys.
 */
package com.meldavo.nativenetworking.meeting;

import android.graphics.Color;

import com.meldavo.LocalizationManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

public class MeetingsManager {

    public static int getMeetingStatusColor(Meeting meeting) {

        int statusValusInt = Meeting.statusToInt(meeting.getStatusString());

        // Any code outside 1 to 5 keeps the event's primary color.
        int color = CurrentEventConfigurationProvider.getEventPrimaryColor();
        switch (statusValusInt) {
            case 2: // accepted
                color = Color.parseColor("#97cb26");
                break;
            case 3: // declined
                color = Color.parseColor("#e73b1d");
                break;
            case 1: // pending

                // if a meeting is rsvp/instant meeting, show color Blue
                // else show color Orange
                boolean initiatedByRemoteAttendee = meeting.isInitiatedByRemoteAttendee();
                // Uses the same initiator test as the pending label in getMeetingStatusText, so
                // color and text agree.
                if (!initiatedByRemoteAttendee) {
                    color = Color.parseColor("#dc910a");
                } else {
                    color = Color.parseColor("#3993db");
                }
                break;
            case 4: // cancelled
            case 5:
                color = Color.parseColor("#e73b1d");
                break;
        }

        return color;
    }

    public static String getMeetingStatusText(Meeting meeting, boolean isInboxMeeting) {

        int statusValusInt = Meeting.statusToInt(meeting.getStatusString());

        // An unmatched code returns this empty string, so an unknown status shows a blank label.
        String text = "";
        switch (statusValusInt) {
            case 2: // accepted
                if (isInboxMeeting) {
                    text = LocalizationManager.getString("meeting_inbox_status_accepted");
                } else {
                    text = LocalizationManager.getString("meeting_status_accepted");
                }
                break;
            case 3: // declined
                if (isInboxMeeting) {
                    text = LocalizationManager.getString("meeting_inbox_status_declined");
                } else {
                    text = LocalizationManager.getString("meeting_status_declined");
                }
                break;
            case 1: // pending
                // Inbox rows have a single pending label, whoever started the meeting.
                if (isInboxMeeting) {
                    text = LocalizationManager.getString("meeting_inbox_status_pending");
                } else {
                    boolean initiatedByRemoteAttendee = meeting.isInitiatedByRemoteAttendee();
                    // in case this is not instant meeting
                    if (!initiatedByRemoteAttendee) {
                        text = LocalizationManager.getString("meeting_status_pending");
                    } else {
                        text = LocalizationManager.getString("meeting_status_rsvp");
                    }
                }
                break;
            case 4: // cancelled
            // Code 5 gets the same cancelled label as code 4, matching the color branch above.
            case 5:
                if (isInboxMeeting) {
                    text = LocalizationManager.getString("meeting_inbox_status_cancelled");
                } else {
                    text = LocalizationManager.getString("meeting_status_cancelled");
                }
                break;
        }

        return text;
    }

}
