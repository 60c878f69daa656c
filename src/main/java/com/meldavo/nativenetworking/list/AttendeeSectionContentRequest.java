/*
 * Builds a Volley request for one attendee section of the current event, and while parsing the
 * reply it writes the result into the local database. newRequest assembles the URL and the session
 * and If-None-Match headers, and it remembers the ETag it sent. parseNetworkResponseUnpacked does
 * one of three things: it skips work when the stored section's ETag already matches, it rewrites
 * the section and its attendees, or it empties them. After a rewrite or an emptying it notifies
 * observers keyed by the section label. Both steps read the current event from EventsManager and
 * give null when there is none.
 */
package com.meldavo.nativenetworking.list;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeSectionContentRequest extends JsonObjectRequest {
	
	/**
	 * Returns null when no event is current, so callers must check before queueing the request.
	 * The etag is sent as given and later decides whether the match shortcut is allowed.
	 */
	public static AttendeeSectionContentRequest newRequest(Context context, String label, String etag,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		
		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
		Event mCurrentEvent = EventsManager.getInstance().getCurrentEvent();
		AttendeeSectionContentRequest attendeesRequest = null;
		
	    if (mCurrentEvent != null) {
	    		String mCurrentEventUUID = mCurrentEvent.getUuid();
			// Only the label is URL-encoded, so a label such as "A B" is sent as section=A%20B.
			String url = String.format("%s/v1/networks/%s/attendees?event_uuid=%s&section=%s", 
					apiHost, apiKey, mCurrentEventUUID, Uri.encode(label));
			
			attendeesRequest = new AttendeeSectionContentRequest(
					context, url, label, listener, errorListener);
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
			headers.put("If-None-Match", etag);
			// Kept so that parsing can tell whether a conditional request was sent; the shortcut
			// below needs it to be non-empty.
			attendeesRequest.etag = etag;
			attendeesRequest.setHeaders(headers);
	    }
		
		return attendeesRequest;
	}
	
	private String etag;
	private final String sectionLabel;
	private Context context;
	
	public AttendeeSectionContentRequest(Context context, String url, String sectionLabel, 
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, null, listener, errorListener);
		this.context = context;
		this.sectionLabel = sectionLabel;
		// Volley's cache is bypassed, and freshness is tracked through the ETAG value stored with
		// the section instead.
		this.setShouldCache(false);
	}
	
	@Override
	protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
		Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);
		// Null when the server sends no ETag header; the shortcut is then skipped, and null ends
		// up stored as the section's ETAG.
		String currentETag = response.headers.get("ETag");
		ContentValues values = AttendeeSectionQueries.getInstance(context).getSection(sectionLabel);	
		Event mCurrentEvent = EventsManager.getInstance().getCurrentEvent();
		
		if(mCurrentEvent != null) {
			
			String eventUuid = mCurrentEvent.getUuid();
			String attendeesSectionUuid = eventUuid + "_" + sectionLabel;
			JSONObject json = responseObj.result;
			
			// Stored section already matches the server's ETag: nothing to update
			if (!TextUtils.isEmpty(this.etag) && currentETag != null && currentETag.equalsIgnoreCase(values.getAsString("ETAG"))) {
				return responseObj;
			} else {
				// With non-empty items, the stored ETAG is cleared before the attendees are
				// inserted and set only afterwards. If the process stops midway, the section then
				// cannot match later and skip a refresh. A missing or null items field leaves the
				// database untouched.
				if(!json.isNull("items") && json.optJSONArray("items").length() > 0) {					
					values.put("UUID", attendeesSectionUuid);
					values.put("URL", json.optString("url"));
					values.put("ITEMS_COUNT", json.optString("count"));
					values.putNull("ETAG");
					AttendeeSectionQueries.getInstance(context).updateSection(values, false);
					
					JSONArray attendees = json.optJSONArray("items");
					try {
						AttendeeQueries.getInstance(null).insertAttendees(attendeesSectionUuid, sectionLabel, attendees, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					values.put("ETAG", currentETag);
					AttendeeSectionQueries.getInstance(context).updateSection(values, true);
					UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(sectionLabel);
					
				} else if(!json.isNull("items")){
					values.put("UUID", attendeesSectionUuid);
					values.put("EVENT_UUID", eventUuid);
					values.put("URL", json.optString("url"));
					values.put("ITEMS_COUNT", 0);
					values.put("ETAG", currentETag);
					
					AttendeeQueries.getInstance(context).deleteAttendeesByLabel(sectionLabel, null);
					AttendeeSectionQueries.getInstance(context).updateSection(values, true);
					
					UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(sectionLabel);
					UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread("sectionInfo");
				}
			}
		} else {
			// With no current event, nothing is written and null is returned in place of the
			// parsed response.
			responseObj = null;
		}
		
		return responseObj;
	}

	public String getSectionLabel() {
		return sectionLabel;
	}

	public String getEtag() {
		return etag;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
}
