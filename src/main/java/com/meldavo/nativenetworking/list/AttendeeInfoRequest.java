/*
 * Builds a non-cached Volley request for the current event's attendee metadata array, and stores
 * the returned sections through AttendeeSectionQueries before the array reaches the listener. The
 * static factory builds the URL from the networking manager's host and key plus the event's UUID.
 * It also adds the session token header and sets the context that parsing reads.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implementation of Attendee request as a JsonArrayRequest
 */
public class AttendeeInfoRequest extends JsonArrayRequest {

    private Context context;

    /**
     * Returns null when no event is current, so callers have to check the result before queuing
     * it.
     */
    public static AttendeeInfoRequest newRequest(Context context, Response.Listener<JSONArray> listener,
                                                 Response.ErrorListener errorListener) {
        AttendeeInfoRequest request = null;

        String API_HOST = NativeNetworkingManager.getInstance(context).getApiHost();
        String API_KEY = NativeNetworkingManager.getInstance(context).getApiKey();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        String url = null;
        String currentEventUUID = null;

        if (currentEvent != null) {
            currentEventUUID = currentEvent.getUuid();
        }

        if (currentEvent != null) {
            url = String.format("%s/v1/networks/%s/attendees?event_uuid=%s&meta_data_only=1", API_HOST, API_KEY,
                    currentEventUUID);
            request = new AttendeeInfoRequest(url, listener, errorListener);
            // parseNetworkResponseUnpacked reads this context, so it is set right after
            // construction.
            request.setContext(context);
            Map<String, String> headers = new HashMap<>();
            headers.put("X-Session-Token",
                    NativeNetworkingManager.getInstance(context).getSessionToken());
            request.setHeaders(headers);
        }
        return request;
    }

    public AttendeeInfoRequest(String url,
                                  Response.Listener<JSONArray> listener,
                                  Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        // Caching is off, so a stored response is never served in place of a fresh one.
        setShouldCache(false);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponseUnpacked(NetworkResponse response) {
        // Section rows are written after the base class has parsed the body, and the same parsed
        // result is then passed on unchanged.
        Response<JSONArray> responseObj = super.parseNetworkResponseUnpacked(response);
        AttendeeSectionQueries.getInstance(context).insertAttendeeSections(responseObj.result);
        return responseObj;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
