/*
 * Background task that fetches the logged-in attendee's profile from the /me endpoint and reports
 * the outcome by broadcast. doInBackground runs performRequest and then checkResponse. These set
 * the outcome flags and, on a 200 response, the parsed attendee and its JSON. onPostExecute reads
 * those fields: a fetched attendee becomes the logged attendee, and one broadcast is chosen from
 * the flags. The stored ETag is sent along so that an unchanged profile can come back as 304.
 */
package com.meldavo.nativenetworking.editprofile;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchLoggedAttendeeDetailsFromServerTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    /**
     * May be null; when present, its ETag is sent as If-None-Match.
     */
    private Attendee loggedAttendee;
    /**
     * Set only by a successful parse of a 200 response; stays null on 304 or on any failure.
     */
    private Attendee fetchedAttendee;
    private JSONObject fetchedAttendeeJSON;
    private HttpResponse response;

    /**
     * Set on an exception, a null response, any status other than 200 or 304, or a JSON error; it
     * drives the choice of broadcast.
     */
    private boolean communicationFailed;
    private boolean attendeeNotActivated;
    private boolean sessionTokenInvalid;
    private boolean attendeeContentNotModified;

    /**
     * When true, a fetched attendee does not start the immediate messaging connection; the value
     * is also put on the success broadcasts.
     */
    private boolean taskTriggeredByEditProfile;

    public FetchLoggedAttendeeDetailsFromServerTask(Attendee loggedAttendee, Context context, boolean taskTriggeredByEditProfile) {
        this.loggedAttendee = loggedAttendee;
        this.context = context;
        this.taskTriggeredByEditProfile = taskTriggeredByEditProfile;
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean success = performRequest();
        // checkResponse is skipped when the request threw, because communicationFailed is already
        // set by then.
        if (success) {
            checkResponse();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (fetchedAttendee != null) {
            EventsManager.getInstance().setLoggedAttendee(fetchedAttendee, fetchedAttendeeJSON);
            if(!taskTriggeredByEditProfile) {
                NNMessagingManager.getInstance(context).connectToMessagingServerImmediate();
            }
        }

        Intent broadcastIntent;
        // Priority is success variants first, then invalid token, then not activated, then generic
        // failure. For example, a 403 sets communicationFailed and attendeeNotActivated, so it
        // ends at BROADCAST_ATTENDEE_NOT_ACTIVATED.
        if (!communicationFailed) {
            if (attendeeContentNotModified) {
                broadcastIntent =
                        new Intent("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_UNCHANGED");
            } else {
                broadcastIntent =
                        new Intent("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER");
            }
            broadcastIntent.
                    putExtra("BROADCAST_PARAM_TASK_TRIGGERED_BY_EDIT_PROFILE", taskTriggeredByEditProfile);
        } else if (sessionTokenInvalid) {
            broadcastIntent =
                    new Intent("BROADCAST_SESSION_TOKEN_INVALID");
        } else if (attendeeNotActivated) {
            broadcastIntent =
                    new Intent("BROADCAST_ATTENDEE_NOT_ACTIVATED");
        } else {
            broadcastIntent =
                    new Intent("BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_FAILURE");
        }
        context.sendBroadcast(broadcastIntent);
    }

    private boolean performRequest() {
        boolean success = true;
        HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
        // 10000 ms limits only the time to establish the connection.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey  = NativeNetworkingManager.getInstance(context).getApiKey();

        try {
            String urlString = String.format("%s/v1/networks/%s/me", apiHost, apiKey);
            HttpGet get = new HttpGet(urlString);
            get.setHeader("X-Session-Token",
                    NativeNetworkingManager.getInstance(context).getSessionToken());
            if (loggedAttendee != null) {
                get.setHeader("If-None-Match", loggedAttendee.getEtag());
            }

            // Any exception, including a connection timeout, marks the communication as failed and
            // returns false.
            response = client.execute(get);
        } catch (Exception e) {
            communicationFailed = true;
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    private void checkResponse() {
        try {
            if (response == null) {
                communicationFailed = true;
                System.err.println("Received null response in FetchLoggedAttendeeDetailsFromServerTask request.");
                return;
            }

            int statusCode = response.getStatusLine().getStatusCode();
            // 200 parses the body, 304 marks the profile as unchanged, and 401 and 403 set their
            // own flags besides failure.
            switch(statusCode) {
                case 200: {
                    processResponse(response);
                    break;
                }
                case 304: {
                    attendeeContentNotModified = true;
                    break;
                }
                case 401: {
                    communicationFailed = true;
                    sessionTokenInvalid = true;
                    System.err.println("Received response with status 401 (session token not sent) in FetchLoggedAttendeeDetailsFromServerTask request.");
                    break;
                }
                case 403: {
                    communicationFailed = true;
                    attendeeNotActivated = true;
                    System.err.println("Received response with status 403 (attendee not activated) in FetchLoggedAttendeeDetailsFromServerTask.");
                    break;
                }
                // Any other status is treated as a generic failure.
                default: {
                    System.err.println(String.format("Received response with unknown status code (%s) in FetchLoggedAttendeeDetailsFromServerTask request.", statusCode));
                    communicationFailed = true;
                    break;
                }
            }
        } catch (Exception e) {
            communicationFailed = true;
            e.printStackTrace();
        }
    }

    private void processResponse(HttpResponse response) {
        // If the ETag header is absent, getFirstHeader returns null, and the resulting exception
        // is caught in checkResponse and counted as a failure.
        String etag = response.getFirstHeader("ETag").getValue();
        fetchedAttendeeJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
        try {
            fetchedAttendee = Attendee.attendeeFromJSON(fetchedAttendeeJSON, etag);
        } catch (JSONException e) {
            // A parse error leaves fetchedAttendee null, so the logged attendee is not updated and
            // the failure broadcast is sent.
            communicationFailed = true;
            e.printStackTrace();
        }
    }
}
