/*
 * Fetches permissions from the server's mypermissions endpoint on a background thread, sending a
 * conditional GET with the stored ETag so the server can answer 304 when nothing changed.
 * doInBackground sends the request, then sorts the status code into the shared flags
 * permissionsModified, communicationFailed and sessionTokenInvalid, and a 200 body is parsed into
 * PermissionsManager. onPostExecute reads those flags on the main thread and broadcasts either
 * updated permissions or an invalid session token.
 */
package com.meldavo.permissions;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class FetchPermissionsFromServerTask extends AsyncTask<Void, Void, Void>{

	private Context context;
	/**
	 * Set true only by a 200; the update broadcast also needs communicationFailed to stay false.
	 */
	private boolean permissionsModified;
	private HttpResponse response;
	/**
	 * Set by a thrown exception, a null response, a 401 or any other unhandled status; a 200 whose
	 * parsing throws leaves both this and permissionsModified true, so no update broadcast is
	 * sent.
	 */
	private boolean communicationFailed;
	private boolean sessionTokenInvalid;
	
	public FetchPermissionsFromServerTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// checkResponse is skipped when execute threw, because response would still be null.
		boolean success = performRequest();
		if(success) {
			checkResponse();
		}
		return null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        
        if(!communicationFailed) {
        	if(permissionsModified) {
        		PermissionsManager.getInstance(context).sendUpdatedPermissionsBroadcast();
        	}
        } else {
        	// Only a 401 sets this flag, so other failures end without any broadcast.
        	if(sessionTokenInvalid) {
        		Intent broadcastIntent = new Intent("BROADCAST_SESSION_TOKEN_INVALID");
            	context.sendBroadcast(broadcastIntent);
        	}
        }
    }
	
	private boolean performRequest() {
		boolean requestSucceeded = true;
		
		HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();
        // Only the connection timeout is set here, at 10 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
        
        try {
        	// For host H and key K this gives H/v1/networks/K/mypermissions.
        	String urlString =  String.format("%s/v1/networks/%s/mypermissions", apiHost, apiKey);
        	HttpGet get = new HttpGet(urlString);
            
            get.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
            
            String etag = PermissionsManager.getInstance(context).getPermissionsEtag();
            // The stored ETag lets the server reply 304 when nothing changed, which checkResponse
            // accepts as success without parsing a body.
            get.setHeader("If-None-Match", etag);
            
            response = httpClient.execute(get);
        } catch (Exception e) {
        	communicationFailed = true;
        	requestSucceeded = false;
        	e.printStackTrace();
        }
        
        return requestSucceeded;
	}
	
	private void checkResponse() {
		try {
			if (response == null) {
				communicationFailed = true;
				System.err.println("Received null response in FetchPermissionsFromServerTask request.");
			} else {
				int statusCode = response.getStatusLine().getStatusCode();
				switch(statusCode) {
				case HttpStatus.SC_OK:
					permissionsModified = true;
					processResponse(response);
					break;
				case HttpStatus.SC_NOT_MODIFIED:
					permissionsModified = false;
					break;
				case HttpStatus.SC_UNAUTHORIZED:
					communicationFailed = true;
					sessionTokenInvalid = true;
					System.err.println("Received response with status 401 (session token not sent) in FetchPermissionsFromServerTask request.");
					break;
				default:
					System.err.println(String.format("Received response with unknown status code (%s) in FetchPermissionsFromServerTask request.", statusCode));
					communicationFailed = true;
					break;
				}
			}
		} catch (Exception e) {
			communicationFailed = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * The ETag is stored only after the body is parsed, so a body that fails is asked for again.
	 */
	private void processResponse(HttpResponse response) {
        // If a 200 response has no ETag header, this throws before any parsing; checkResponse
        // catches it and flags a communication failure.
        String etag = response.getFirstHeader("ETag").getValue();
        
        //Update the new permissions
        JSONObject responseJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
        // A body that yields no JSON object leaves the current permissions and ETag unchanged.
        if (responseJSON != null) {
            JSONObject permissionsJsonObject = NetworkingUtils.getPermissionsFromJsonObject(responseJSON);
            PermissionsManager.getInstance(context).parsePermissions(permissionsJsonObject);
            //Update the ETag with the new one in the response (for generating the request)
            PermissionsManager.getInstance(context).setPermissionsEtag(etag);
        }
    }
}
