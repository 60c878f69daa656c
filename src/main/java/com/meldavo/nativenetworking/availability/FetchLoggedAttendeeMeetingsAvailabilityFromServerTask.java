/*
 * Fetches the logged attendee's blocked meeting times for the current event with a GET off the UI
 * thread, then broadcasts either the JSON text or a failure kind. performRequest stores the
 * response, and checkResponse maps its status to flags or parses the body. onPostExecute picks one
 * broadcast from those flags. communicationFailed is set on every failure path;
 * sessionTokenInvalid and attendeeNotActivated only refine it, so they are read only once it is
 * true.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.service.HttpsNetworkManager;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class FetchLoggedAttendeeMeetingsAvailabilityFromServerTask extends AsyncTask<Void, Void, Void>{

	private Context context;
	/**
	 * These flags start false and are only ever set to true, and an AsyncTask instance executes
	 * only once.
	 */
	private boolean communicationFailed;
	private boolean sessionTokenInvalid;
	private boolean attendeeNotActivated;
	private HttpResponse response;
	/**
	 * String form of the parsed body, sent as the success extra; it stays null unless a 200
	 * response was processed.
	 */
	private String fetchedAttendeeAvailableTimes;
	private JSONObject fetchedAttendeeAvailableTimesJSON;

	public FetchLoggedAttendeeMeetingsAvailabilityFromServerTask(Context context){
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		boolean success = performRequest();
		if(success){
			checkResponse();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		Intent intent;
		// Order matters: any run without communicationFailed counts as success, then a 401 is
		// checked, then a 403, and anything else gets the generic failure broadcast.
		if(!communicationFailed){
			intent = new Intent("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER");
			intent.putExtra("BROADCAST_PARAM_RESULT", this.fetchedAttendeeAvailableTimes);
		} else if (sessionTokenInvalid){
			intent = new Intent("BROADCAST_SESSION_TOKEN_INVALID");
		} else if (attendeeNotActivated){
			intent = new Intent("BROADCAST_ATTENDEE_NOT_ACTIVATED");
		} else {
			intent = new Intent("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE");
		}
		this.context.sendBroadcast(intent);
	}
	
	private boolean performRequest(){
		boolean success = true;
		
		HttpClient httpclient = HttpsNetworkManager.getDefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000); //Timeout Limit
		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
		try{
			Event event = EventsManager.getInstance().getCurrentEvent();
			String eventUuid = event.getUuid();
			// Same path the update task writes with PUT, read here with GET.
			String urlString = String.format("%s/v1/networks/%s/blocked_times/%s", apiHost, apiKey, eventUuid);
			HttpGet get = new HttpGet(urlString);
			get.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
			HttpResponse response = httpclient.execute(get);
			this.response = response;
		} catch(Exception e){
			this.communicationFailed = true;
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	private void checkResponse(){
		try {
			if(this.response == null) {
				this.communicationFailed = true;
				System.err.println("Received null response in FetchLoggedAttendeeAvailableMeetingTimesFromServerTask request.");
			} else {
				int statusCode = this.response.getStatusLine().getStatusCode();
				switch (statusCode) {
				case HttpURLConnection.HTTP_OK:
					// Only a 200 carries data; an exception thrown while parsing is caught below
					// and becomes a generic failure.
					processResponse(this.response);
					break;
				// A 403 is broadcast as attendee not activated and a 401 as an invalid session
				// token; both also set communicationFailed, so onPostExecute reaches their
				// branches.
				case HttpURLConnection.HTTP_FORBIDDEN:
					this.communicationFailed = true;
					this.attendeeNotActivated = true;
					System.err.println("Received response with status 403 (attendee not activated) in FetchLoggedAttendeeAvailableMeetingTimesFromServerTask.");
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					this.communicationFailed = true;
					this.sessionTokenInvalid = true;
					System.err.println("Received response with status 401 (session token not sent) in FetchLoggedAttendeeAvailableMeetingTimesFromServerTask request.");
					break;
				default:
					System.err.println(String.format("Received response with unknown status code (%s) in FetchLoggedAttendeeAvailableMeetingTimesFromServerTask request.", statusCode));
					this.communicationFailed = true;
					break;
				}
			}
		} catch (Exception e) {
			this.communicationFailed = true;
			e.printStackTrace();
		}
	}

	private void processResponse(HttpResponse response){
		this.fetchedAttendeeAvailableTimesJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
		this.fetchedAttendeeAvailableTimes = fetchedAttendeeAvailableTimesJSON.toString();
	}
}
