/*
 * Fetches one meeting of the current event by its UUID and stores it locally with its remote
 * attendee. createRequest builds a GET URL that carries the meeting UUID and the current event
 * UUID, and attaches the session token. When the reply is parsed, its "meeting" object is written
 * as a Meeting together with the other party, and observers of that UUID are notified. Unlike the
 * create request, it keeps Volley's default caching and holds no parsed result in fields.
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

public class GetMeetingRequest extends JsonObjectRequest {

    private Context context;

    private GetMeetingRequest(Context context, String url,
                               Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener){
        // A null body makes Volley's JsonObjectRequest use GET.
        super(url, null, listener, errorListener);
        this.context = context;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);

        JSONObject jsonObject = responseObj.result;
        if (jsonObject != null) {

            JSONObject jsonMeeting = jsonObject.optJSONObject("meeting");

            Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
            // With no logged attendee the meeting is not stored, since Meeting.initFromJSON needs
            // that attendee to pick the remote party.
            if (loggedAttendee != null) {

                Meeting meeting = Meeting.fromJsonObject(jsonMeeting);

                ContentValues cv = meeting.toContentValues();
                MeetingQueries.getInstance(context).insertMeetingRequest(cv);

                insertRemoteAttendeeFromMeeting(meeting, jsonMeeting);

                UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(meeting.getUuid());
            }

            // This sits outside the attendee check, so "allMeetings" observers are told about
            // every parsed reply, even when nothing was written.
            UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread("allMeetings");
        }
        return responseObj;
    }

    private void insertRemoteAttendeeFromMeeting(Meeting meeting, JSONObject jsonMeeting) {
        JSONObject jsonRemoteAttendee = null;
        // The remote party is the initiator when the other side started the meeting, and the
        // invitee otherwise.
        if (meeting.isInitiatedByRemoteAttendee()) {
            jsonRemoteAttendee = jsonMeeting.optJSONObject("initiator");
        } else {
            jsonRemoteAttendee = jsonMeeting.optJSONObject("invitee");
        }
        try {
            Attendee attendee = Attendee.attendeeFromJSON(jsonRemoteAttendee, null);
            AttendeeQueries.getInstance(context).insertAttendee(attendee);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static GetMeetingRequest createRequest (Context context, String meeting_uuid,
                                                   Response.Listener<JSONObject> listener,
                                                   Response.ErrorListener errorListener){
        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();

        Event event = EventsManager.getInstance().getCurrentEvent();
        GetMeetingRequest request = null;
        if (event != null) {
            String current_event_uuid = event.getUuid();
            // Example: meeting "m1" in event "e1" produces
            // "<host>/v1/networks/<key>/meetings/m1?event_uuid=e1".
            String url = String.format("%s/v1/networks/%s/meetings/%s?event_uuid=%s"
                    , apiHost, apiKey, meeting_uuid, current_event_uuid);

            request = new GetMeetingRequest(context, url, listener, errorListener);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
            request.setHeaders(headers);
        }
        // Null when no current event is set.
        return request;
    }
}
