/*
 * Fetches the current event's tags from the server on a background thread and reports the outcome
 * to the app through a broadcast intent. doInBackground runs performRequest, which sends an
 * authenticated GET, and then runs checkResponse only if that call did not throw; checkResponse
 * maps the HTTP status to flags and, on 200, calls processResponse to extract the "tags" JSON. The
 * results are left in instance fields and read by onPostExecute on the UI thread, which picks one
 * of four broadcast actions from them.
 */
package com.meldavo.nativenetworking.tags;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

/**
 * An async task used to retrieve the tags from the server.
 */
public class FetchTagsFromServerTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used both to look up the API host, key and session token, and to send the final broadcast.
     */
    private Context context;

    /**
     * Set by any exception, a null response or any status other than 200; it stays false only
     * after a 200 response, and it decides between the success broadcast and the three failure
     * broadcasts.
     */
    private boolean communicationFailed;

    /**
     * Set only on a 401 status.
     */
    private boolean sessionTokenInvalid;

    /**
     * Set only on a 403 status; 401 and 403 are separate switch cases, so at most one of these two
     * flags is ever true.
     */
    private boolean attendeeNotActivated;

    /**
     * Written by performRequest and read by checkResponse, which is why checkResponse must run
     * after it.
     */
    private HttpResponse response;

    /**
     * Holds the JSON text of the "tags" object from a 200 body; it stays null if that body had no
     * "tags" object or it could not be parsed.
     */
    private String fetchedTagsString;

    private JSONObject fetchedTagsJSON;

    public FetchTagsFromServerTask(Context context) {
        super();

        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // make the http request
        boolean success = performRequest();

        // and then check the response
        if (success) {
            // Skipped when execute threw, because communicationFailed is already true and there is
            // no response to inspect.
            checkResponse();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        Intent broadcastIntent;
        // A 200 status alone selects this branch, so the result extra can be null when the body
        // lacked usable tags.
        if (!communicationFailed) {
            broadcastIntent = new Intent("BROADCAST_TAGS_FETCHED_FROM_SERVER");
            broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", fetchedTagsString);
        } else {
            // Checked before attendeeNotActivated; exceptions, null responses and other statuses
            // such as 500 fall through to the generic failure action.
            if (sessionTokenInvalid) {
                broadcastIntent = new Intent("BROADCAST_SESSION_TOKEN_INVALID");
            } else if (attendeeNotActivated) {
                broadcastIntent = new Intent("BROADCAST_ATTENDEE_NOT_ACTIVATED");
            } else {
                broadcastIntent = new Intent("BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE");
            }
        }
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Performs the request.
     */
    private boolean performRequest() {
        HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();
        // 10000 ms bounds only the time taken to connect, not the wait for the response.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();

        boolean requestPerformedOk = true;


        // Looking up the current event is inside the try, so a missing event ends up as the same
        // generic failure as a network error.
        try {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            String eventUuid = currentEvent.getUuid();
            // For example, host "h", key "k" and event UUID "u" give "h/v1/networks/k/tags/u".
            String urlString = String.format("%s/v1/networks/%s/tags/%s", apiHost, apiKey, eventUuid);

            HttpGet httpGet = new HttpGet(urlString);
            httpGet.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());

            response = httpClient.execute(httpGet);
        } catch (Exception e) {
            communicationFailed = true;
            requestPerformedOk = false;
            e.printStackTrace();
        }

        return requestPerformedOk;
    }

    /**
     * Checks that the response is ok.
     */
    private void checkResponse() {
        try {
            // check that the response is not null
            if (response == null) {
                communicationFailed = true;
                System.err.println("Received null response in FetchTagsFromServerTask request.");
            } else {
                int status = response.getStatusLine().getStatusCode();

                switch (status) {
                    case HttpsURLConnection.HTTP_OK: {
                        // A 200 leaves communicationFailed false even if processResponse finds no
                        // tags.
                        processResponse(response);
                        break;
                    }
                    case HttpsURLConnection.HTTP_UNAUTHORIZED: {
                        communicationFailed = true;
                        sessionTokenInvalid = true;
                        System.err.println("Received response with status 401 (session token not sent) in FetchTagsFromServerTask request.");
                        break;
                    }
                    case HttpsURLConnection.HTTP_FORBIDDEN: {
                        communicationFailed = true;
                        attendeeNotActivated = true;
                        System.err.println("Received response with status 403 (attendee not activated) in FetchTagsFromServerTask.");
                        break;
                    }
                    default: {
                        System.err.println(String.format("Received response with unknown status code (%s) in FetchTagsFromServerTask request.", status));
                        communicationFailed = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Covers exceptions thrown while reading the status line or while processing the body.
            communicationFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Parses the server response.
     *
     * @param response the server response.
     */
    private void processResponse(HttpResponse response) {
        fetchedTagsJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
        // Without a "tags" key, fetchedTagsString keeps its null value.
        if (fetchedTagsJSON != null && fetchedTagsJSON.has("tags")) {
            try {
                JSONObject tags = fetchedTagsJSON.getJSONObject("tags");
                fetchedTagsString = tags.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
