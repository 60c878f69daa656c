/*
 * Fetches the meetings of the current event, optionally filtered by state, and copies the returned
 * array into the local database. createRequest builds a GET URL with the event UUID and an
 * optional state parameter, and attaches the session token. When the reply is parsed, each array
 * element becomes a Meeting, which is stored with its remote attendee, and observers of that
 * meeting's UUID are notified. One "allMeetings" notification follows the loop whenever the array
 * parsed, even when it was empty.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllMeetingRequest extends JsonArrayRequest {

    private Context context;

    private GetAllMeetingRequest( Context context, String url, Response.Listener<JSONArray> listener,
                                  Response.ErrorListener errorListener){
        super(url, listener, errorListener);
        this.context = context;
        // No response caching, so a list refresh always goes to the server.
        setShouldCache(false);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONArray> responseObj = super.parseNetworkResponseUnpacked(response);

        JSONArray jsonMeetingList = responseObj.result;
        if (jsonMeetingList != null) {

            // Elements are handled one by one; an element that is not a JSON object comes back as
            // null from optJSONObject.
            for( int i=0;i<jsonMeetingList.length();i++){
                JSONObject jsonMeeting = jsonMeetingList.optJSONObject(i);

                // Checked for every element, so while no attendee is logged in nothing is stored.
                // initFromJSON needs that attendee to tell the two parties apart.
                Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
                if (loggedAttendee != null) {

                    Meeting meeting = Meeting.fromJsonObject(jsonMeeting);

                    ContentValues cv = meeting.toContentValues();
                    MeetingQueries.getInstance(context).insertMeetingRequest(cv);

                    insertRemoteAttendeeFromMeeting(meeting, jsonMeeting);
                    UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(meeting.getUuid());
                }
            }

            // Sent once after the loop instead of once per element, so list observers refresh a
            // single time for the whole batch.
            UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread("allMeetings");
        }
        return responseObj;
    }

    private void insertRemoteAttendeeFromMeeting(Meeting meeting, JSONObject jsonMeeting) {
        JSONObject jsonRemoteAttendee = null;
        if (meeting.isInitiatedByRemoteAttendee()) {
            jsonRemoteAttendee = jsonMeeting.optJSONObject("initiator");
        } else {
            jsonRemoteAttendee = jsonMeeting.optJSONObject("invitee");
        }
        try {
            // A meeting without the remote party's object is stored with no attendee row, instead
            // of handing null to the parser.
            if( jsonRemoteAttendee != null) {
                Attendee attendee = Attendee.attendeeFromJSON(jsonRemoteAttendee, null);
                AttendeeQueries.getInstance(context).insertAttendee(attendee);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static GetAllMeetingRequest createRequest (Context context, String state,
                                                      Response.Listener<JSONArray> listener,
                                                      Response.ErrorListener errorListener){
        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();

        Event event = EventsManager.getInstance().getCurrentEvent();
        GetAllMeetingRequest request = null;
        if (event != null) {
            String current_event_uuid = event.getUuid();
            // Example: state "accepted" produces ".../meetings?event_uuid=<event>&state=accepted";
            // a null or empty state adds no state parameter.
            String url = String.format("%s/v1/networks/%s/meetings?event_uuid=%s"
                   , apiHost, apiKey, current_event_uuid);

            if( !TextUtils.isEmpty( state)){
                url += "&state="+state;
            }

            request = new GetAllMeetingRequest(context, url, listener, errorListener);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
            request.setHeaders(headers);
        }
        // Null when no current event is set; the caller must check before adding it to a queue.
        return request;
    }
}
