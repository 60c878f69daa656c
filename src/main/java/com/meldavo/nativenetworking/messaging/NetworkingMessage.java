/*
 * Holds one networking chat message as a row of the message table, on top of the fields
 * GenericMessage already maps. initFromCursor reads this class's columns, then copies the whole
 * row into ContentValues so that a Meeting and an Attendee can be built from any joined columns
 * present. toContentValues goes the other way, starting from the superclass values and adding
 * these columns. Flags are stored as numbers and read back as true only when equal to 1.
 */
package com.meldavo.nativenetworking.messaging;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldavo.R;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.message.GenericMessage;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.meeting.Meeting;

import java.util.Date;

public class NetworkingMessage extends GenericMessage {


    /**
     * Column names shared by initFromCursor and toContentValues; they must match the table schema,
     * since getColumnIndex returns -1 for a missing column.
     */
    public static final String REMOTE_PARTICIPANT_UUID = "REMOTE_PARTICIPANT_UUID";
    public static final String IS_INCOMING = "IS_INCOMING";
    public static final String DELIVERY_STATUS = "DELIVERY_STATUS";
    public static final String RELATED_ENTITY_UUID = "RELATED_ENTITY_UUID";
    public static final String MEETING_STATUS = "MEETING_STATUS";
    public static final String MEETING_UUID = "MEETING_UUID";

    private String remoteParticipantUuid;
    private boolean incoming;
    /**
     * Mirrors DELIVERY_STATUS: it is true only when the stored value is 1, so any other status
     * number reads as not sent.
     */
    private boolean sent;
    private String relatedEntityUuid;
    /**
     * Built by initAttendee from the copied row each time initFromCursor runs.
     */
    private Attendee remoteAttendee;
    /**
     * Stays null unless the type and column check in initMeeting passes.
     */
    private Meeting meeting;

    public void setMeetingStatus(int meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public int getMeetingStatus() {
        return meetingStatus;
    }

    private int meetingStatus;

    private String meetingUuid;

    public void setMeetingUuid(String meetingUuid) {
        this.meetingUuid = meetingUuid;
    }

    public String getMeetingUuid() {
        return meetingUuid;
    }

    @Override
    public int getCellLayoutId() {
        // type 1 is a plain message, anything else is shown as a meeting
        return getType() == 1 ? R.layout.inbox_message_list_item : R.layout.inbox_meeting_list_item;
    }

    public NetworkingMessage() {

    }

    /**
     * The cursor must already be positioned on a row, because initFromCursor reads only the
     * current row.
     */
    public NetworkingMessage(Cursor cursor) {
        super();
        initFromCursor(cursor);
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        super.initFromCursor(cursor);

        remoteParticipantUuid = cursor.getString(cursor.getColumnIndex(REMOTE_PARTICIPANT_UUID));
        incoming = cursor.getShort(cursor.getColumnIndex(IS_INCOMING)) == 1;
        sent = cursor.getShort(cursor.getColumnIndex(DELIVERY_STATUS)) == 1;
        relatedEntityUuid = cursor.getString(cursor.getColumnIndex(RELATED_ENTITY_UUID));
        meetingUuid = cursor.getString(cursor.getColumnIndex(MEETING_UUID));
        meetingStatus = cursor.getInt(cursor.getColumnIndex(MEETING_STATUS));
        // The full row is copied so initMeeting and initAttendee can look up prefixed join columns
        // by name, which the fixed column reads above do not cover.
        ContentValues cv = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(cursor, cv);
        initMeeting(cv);
        initAttendee(cv);
    }

    public void initMeeting(ContentValues cv){
        // type 2 messages carry meeting columns prefixed with "MEETING." when read joined with the
        // meeting (the inbox); a conversation's rows have none
        if (getType() == 2 && cv.containsKey("MEETING.START_DATE")) {
            meeting = new Meeting();
            meeting.initFromContentValues("MEETING.", cv);
        }
    }

    public void initAttendee(ContentValues cv){
        remoteAttendee = Attendee.initForInbox(cv);
    }

    public String getRemoteParticipantUuid() {
        return remoteParticipantUuid;
    }

    public void setRemoteParticipantUuid(String remoteParticipantUuid) {
        this.remoteParticipantUuid = remoteParticipantUuid;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * date is inherited and holds epoch milliseconds; each call returns a new Date, so changing
     * the returned Date does not change the message.
     */
    public Date getDateTime() {
        return new Date(this.date);
    }

    public void setDateTime(Date dateTime) {
        this.date = dateTime.getTime();
    }

    public String getEventUuid() {
        return eventUuid;
    }

    public void setEventUuid(String eventUuid) {
        this.eventUuid = eventUuid;
    }

    /**
     * Sets only uuid; every other field keeps its default until it is set or read from a cursor.
     */
    public NetworkingMessage(String messageId) {
        uuid = messageId;
    }

    public Meeting getMeeting(){
        return meeting;
    }

    public Attendee getRemoteAttendee() { return  remoteAttendee; }

    /**
     * Superclass values go in first, so these puts replace any shared key. The booleans are stored
     * as Boolean values, and initFromCursor reads them back by comparing the short with 1.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.putAll(super.toContentValues());
        cv.put(REMOTE_PARTICIPANT_UUID, remoteParticipantUuid);
        cv.put(DELIVERY_STATUS, sent);
        cv.put(IS_INCOMING, incoming);
        cv.put(RELATED_ENTITY_UUID, relatedEntityUuid);
        cv.put(MEETING_STATUS, meetingStatus);
        cv.put(MEETING_UUID, meetingUuid);
        return cv;
    }
}
