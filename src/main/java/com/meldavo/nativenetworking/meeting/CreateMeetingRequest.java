/*
 * Creates a speed meeting with another attendee of the current event, then stores the returned
 * meeting and the other party in the local database. createRequest builds the URL, the JSON body
 * and the session-token header. When the reply is parsed, its "meeting" object becomes a Meeting,
 * which is written along with the remote attendee, and observers are notified of the meeting's
 * UUID and of "allMeetings". The parsed meeting and attendee are kept in fields so the getters can
 * return them once parsing has run.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMeetingRequest extends JsonObjectRequest {

    private Context context;
    /**
     * Set only while parsing a reply, and only when an attendee is logged in; null before that.
     */
    private Meeting meeting;

    /**
     * The other party of the created meeting, set in insertRemoteAttendeeFromMeeting; it stays
     * null if parsing that attendee throws.
     */
    private Attendee attendee;

    private CreateMeetingRequest( Context context, String url, JSONObject jsonRequest,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        super(url, jsonRequest, listener, errorListener);
        this.context = context;
        // Turns off Volley's response cache, so each create call reaches the server instead of
        // reusing an earlier reply.
        setShouldCache(false);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);

        JSONObject jsonObject = responseObj.result;
        if (jsonObject != null) {

            // The meeting sits under the "meeting" key; optJSONObject gives null when that key is
            // absent.
            JSONObject jsonMeeting = jsonObject.optJSONObject("meeting");

            Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
            // Nothing is stored without a logged attendee, because Meeting.initFromJSON compares
            // the invitee with that attendee to work out who the remote party is.
            if (loggedAttendee != null) {

                meeting = Meeting.fromJsonObject(jsonMeeting);

                ContentValues cv = meeting.toContentValues();
                MeetingQueries.getInstance(context).insertMeetingRequest(cv);

                // Observers are notified only after both the meeting row and the attendee row are
                // written.
                insertRemoteAttendeeFromMeeting(meeting, jsonMeeting);

                UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(meeting.getUuid());
                UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread("allMeetings");
            }
        }
        return responseObj;
    }

    private void insertRemoteAttendeeFromMeeting(Meeting meeting, JSONObject jsonMeeting) {
        JSONObject jsonRemoteAttendee = null;
        // If the remote side started the meeting, the other party is the initiator; otherwise the
        // logged attendee started it and the other party is the invitee.
        if (meeting.isInitiatedByRemoteAttendee()) {
            jsonRemoteAttendee = jsonMeeting.optJSONObject("initiator");
        } else {
            jsonRemoteAttendee = jsonMeeting.optJSONObject("invitee");
        }
        try {
            attendee = Attendee.attendeeFromJSON(jsonRemoteAttendee, null);
            AttendeeQueries.getInstance(context).insertAttendee(attendee);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public Meeting getMeeting() {
        return meeting;
    }

    public static CreateMeetingRequest createRequest (Context context, String inviteeUuid,
                                                      Response.Listener listener,
                                                          Response.ErrorListener errorListener){
        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();

        Event event = EventsManager.getInstance().getCurrentEvent();
        CreateMeetingRequest request = null;
        if (event != null) {
            String current_event_uuid = event.getUuid();
            // The event goes in the body, not the URL. Volley's JsonObjectRequest sends a non-null
            // body as a POST.
            String url = String.format("%s/v1/networks/%s/meetings/speed", apiHost, apiKey);

            JSONObject obj = new JSONObject();
            try {
                obj.put("event_uuid", current_event_uuid);
                obj.put("invitee_uuid", inviteeUuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            request = new CreateMeetingRequest(context, url, obj, listener, errorListener);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
            request.setHeaders(headers);
        }
        // Null when no current event is set, so callers must check before adding it to a queue.
        return request;
    }
}
