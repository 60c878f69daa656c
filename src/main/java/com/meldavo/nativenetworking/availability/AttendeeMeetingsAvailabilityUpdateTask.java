/*
 * Sends the attendee's blocked meeting times to the server as a JSON PUT off the UI thread, then
 * broadcasts the outcome. doInBackground builds the body from the list given to the constructor,
 * performs the request and stores the response. handleResponse maps that response to a result
 * value, and onPostExecute sends the value on the UI thread. The result field starts as Undefined,
 * and each path that finishes or fails the request overwrites it.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.service.HttpsNetworkManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeMeetingsAvailabilityUpdateTask extends AsyncTask<Void, Void, Void>{

	private Context context;
	private ArrayList<AvailableTime> blockedTimesList;
	/**
	 * Set only when execute returns; handleResponse reads it after performRequest reports success.
	 */
	private HttpResponse response = null;
	
	/**
	 * Outcome carried in the broadcast extra by onPostExecute.
	 */
	private NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult result = NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult.Undefined;
	
	public AttendeeMeetingsAvailabilityUpdateTask(Context context, ArrayList<AvailableTime> blockedTimesList) {
		super();
		this.context = context;
		this.blockedTimesList = blockedTimesList;
	}

	@Override
	protected Void doInBackground(Void... params) {
		performAttendeeAvailableTimesUpdate();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground, so receivers get the result assigned there.
		Intent intent = new Intent("BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED");
		intent.putExtra("BROADCAST_PARAM_RESULT", this.result);
		context.sendBroadcast(intent);
	}
	
	private void performAttendeeAvailableTimesUpdate(){
		boolean success;
		// handleResponse runs only when execute returned without throwing; otherwise
		// performRequest has already set RequestFailed.
		success = performRequest();
		if(success){
			handleResponse();
		}
	}
	
	private boolean performRequest(){
		boolean success = true;
		
		JSONObject requestJSON = getRequestJSON();
		HttpClient httpclient = HttpsNetworkManager.getDefaultHttpClient();
		// Only the connection-establishment timeout, 10000 ms, is set here.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000); //Timeout Limit
		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
		HttpResponse response = null;
		try {
			// Anything that throws in this block lands in the catch and becomes RequestFailed,
			// including a missing current event or a null body from getRequestJSON, where toString
			// is called on null.
			Event event = EventsManager.getInstance().getCurrentEvent();
			String eventUuid = event.getUuid();
			// Example: host h, key k and event uuid u give h/v1/networks/k/blocked_times/u, the
			// same path the fetch task reads with GET.
			String urlString = String.format("%s/v1/networks/%s/blocked_times/%s", apiHost, apiKey, eventUuid);
			// Despite the variable name, this is an HTTP PUT.
			HttpPut post = new HttpPut(urlString);
			
			post.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
			
			StringEntity stringEntity = new StringEntity(requestJSON.toString(), HTTP.UTF_8);
			stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json")); //Body is sent as JSON
			post.setEntity(stringEntity);
			response = httpclient.execute(post);
			this.response = response;
		} catch (Exception e) {
			result = NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult.RequestFailed;
			success = false;
		}
		
		return success;
	}
	
	private void handleResponse(){
		try {
			if(this.response == null){
				result = NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult.RequestFailed;
			} else {
				int statusCode = this.response.getStatusLine().getStatusCode();
				// 200 maps to Succeeded and 401 to Invalid; 404 and every other status report
				// RequestFailed.
				switch (statusCode) {
				case HttpURLConnection.HTTP_OK:
					result = NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult.Succeeded;
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					result = NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult.Invalid;
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					result = NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult.RequestFailed;
					break;
				default:
					result = NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult.RequestFailed;
					break;
				}
			}
		} catch (Exception e) {
			result = NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult.RequestFailed;
		}
	}
	
	/**
	 * Builds an object whose availability member holds blocked_time_spans, an array of start_time
	 * and end_time pairs in whole seconds; an empty list gives an empty array, and any
	 * JSONException makes the method return null.
	 */
	private JSONObject getRequestJSON(){
		JSONObject requestJSON = new JSONObject();
		try {
			JSONObject available_times_object = new JSONObject();
			JSONArray blocked_time_spans_array = new JSONArray();
			for(AvailableTime time: blockedTimesList){
				JSONObject time_span = new JSONObject();
				// Milliseconds are truncated to seconds by integer division, so 1500000000999
				// becomes 1500000000.
				time_span.put("start_time", time.getStartTimeMillis()/1000);
				time_span.put("end_time", time.getEndTimeMillis()/1000);
				blocked_time_spans_array.put(time_span);
			}
			available_times_object.put("blocked_time_spans", blocked_time_spans_array);
			requestJSON.put("availability", available_times_object);
			
		} catch (JSONException e) {
			requestJSON = null;
		}
		
		return requestJSON;
	}
}
