/*
 * Volley JSON request for one attendee's details from the networking API, sent with the session
 * token and an If-None-Match ETag. When a response is parsed, its ETag is compared with the one
 * that was sent. If they differ, or none was sent, the JSON is turned into an Attendee and written
 * to the local attendee store before the result goes back to Volley. Instances come only from
 * newRequest, because the constructor is private.
 */
package com.meldavo.nativenetworking.detail_view;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeDetailsRequest extends JsonObjectRequest {

    private Context context;

    /**
     * ETag sent as If-None-Match; set by newRequest after construction.
     */
    private String requestEtag;

    private AttendeeDetailsRequest(Context context, String url, Response.Listener<?> listener,
            Response.ErrorListener errorListener) {
        // A null body makes JsonObjectRequest send a GET; caching is turned off so each request
        // reaches the server.
        super(url, null, (Response.Listener) listener, errorListener);
        this.context = context;
        setShouldCache(false);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);
        String etag = response.headers.get("ETag");
        // Store the attendee only when the server returned a different version
        if (TextUtils.isEmpty(requestEtag) || !requestEtag.equals(etag)) {
            try {
                Attendee attendee = Attendee.attendeeFromJSON(responseObj.result, etag);
                AttendeeQueries.getInstance(context).insertOrReplaceFullAttendee(attendee, null, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseObj;
    }

    public static AttendeeDetailsRequest newRequest(Context context, String attendeeUuid, String etag,
            Response.Listener<?> listener, Response.ErrorListener errorListener) {
        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();

        // Path order is host, API key, then the attendee uuid.
        String urlString = String.format("%s/v1/networks/%s/attendees/%s", apiHost, apiKey, attendeeUuid);
        AttendeeDetailsRequest infoRequest =
                new AttendeeDetailsRequest(context, urlString, listener, errorListener);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Session-Token",
                NativeNetworkingManager.getInstance(context).getSessionToken());
        headers.put("If-None-Match", etag);
        infoRequest.setHeaders(headers);
        // Kept so that parseNetworkResponseUnpacked can compare it against the ETag in the
        // response.
        infoRequest.requestEtag = etag;

        return infoRequest;
    }
}
