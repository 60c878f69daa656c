/*
 * Builds an authenticated PUT request that changes a meeting's state on the networking API.
 * createRequest puts the URL together from the manager's host and key, the meeting UUID and an
 * action path segment. It sends the current event's UUID as the JSON body and attaches the session
 * token header. The constructor is private, so createRequest is the only way to get an instance.
 * The caller's button action is kept on the request so listeners can read it back through
 * getAction.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingUpdateRequest extends JsonObjectRequest {

    /**
     * Holds the buttonAction argument given to createRequest; it is never sent to the server.
     */
    private String buttonAction;
    public static final String KEY_ACTION_ACCEPT = "accept";
    public static final String KEY_ACTION_CANCEL = "cancel";

    private MeetingUpdateRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.PUT, url, jsonRequest, listener, errorListener);

        // disable cache in this request
        setShouldCache(false);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        // Returns the superclass's parse result unchanged, so responses are handled exactly as in
        // JsonObjectRequest.
        Response<JSONObject> responseObject = super.parseNetworkResponseUnpacked(response);

        return responseObject;
    }

    public String getAction() {
        return buttonAction;
    }


    public static MeetingUpdateRequest createRequest(Context context, String meetingUuid, String urlAction,
                                                     String buttonAction,
                                                Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener) {
        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();

        // Example: host H, key K, meeting M and urlAction "accept" give
        // "H/v1/networks/K/meetings/M/accept".
        String urlString = String.format("%s/v1/networks/%s/meetings/%s/%s", apiHost, apiKey, meetingUuid, urlAction);
        JSONObject postData = new JSONObject();
        // add event uuid to the request data
        try {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            String eventUuid = currentEvent.getUuid();
            postData.put("event_uuid", eventUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MeetingUpdateRequest request = new MeetingUpdateRequest(urlString, postData, listener, errorListener);
        request.buttonAction = buttonAction;
        Map<String, String> headers = new HashMap<>();
        // The token is read when the request is built, so a request built before a new login still
        // carries the old token.
        headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
        request.setHeaders(headers);

        return request;
    }
}
