/*
 * Completes the Xing OAuth 1.0a sign-in on a background thread and then sends the outcome to the
 * app as a broadcast. doInBackground first exchanges the request token and verifier for an access
 * token, then posts that token and its secret as JSON to the API's xing_add (sign-up) or
 * xing_login endpoint, and finally turns the HTTP reply into a XingAccessTokenResult. The fields
 * accessToken, response and result carry state from one step to the next, so the steps must run in
 * that order. onPostExecute runs on the main thread and broadcasts result under an action chosen
 * by authenticationType.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.model.Verifier;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.meldavo.ApplicationManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NativeNetworkingManager.NetworkingAuthenticationType;
import com.meldavo.nativenetworking.NetworkingConstants.XingAccessTokenResult;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class XingSignUpOrLoginTask extends AsyncTask<String, Void, Void> {
	
	private OAuth10aService xingOAuthService;
	
	private Token requestToken;
	
	private String verifierString;
	
	private Token accessToken;
	
	private Context context;
	
	/**
	 * Written by performRequest and read by handleResponse; it stays null if the POST threw.
	 */
	private HttpResponse response = null;
	
	/**
	 * Stays Undefined until the request or response handling sets it; onPostExecute broadcasts
	 * whatever value it holds at the end.
	 */
	private XingAccessTokenResult result = XingAccessTokenResult.Undefined;
	
	NetworkingAuthenticationType authenticationType;
	
	public XingSignUpOrLoginTask(Context context, OAuth10aService xingOAuthService, Token requestToken, String verifierString, 
			NetworkingAuthenticationType authenticationType) {
		this.context = context;
		this.xingOAuthService = xingOAuthService;
		this.requestToken = requestToken;
		this.verifierString = verifierString;
		this.authenticationType = authenticationType;
	}

	@Override
	protected Void doInBackground(String... params) {
		// The access token must exist before signUpOrLoginWithAccessToken runs, because
		// getRequestJSON reads it to build the POST body.
		retrieveAccessToken();
		signUpOrLoginWithAccessToken();
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		String broadcastConstantAction = null;
		if(NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
			broadcastConstantAction = "BROADCAST_SIGN_UP_WITH_XING_FINISHED";
		} else if(NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {
			// Only the login path also starts a refresh of the logged-in attendee's details before
			// broadcasting.
			NativeNetworkingManager.getInstance(context).fetchLoggedAttendeeDetailsFromServer(false);
			broadcastConstantAction = "BROADCAST_LOGIN_WITH_XING_FINISHED";
		}
		Intent intent = new Intent(broadcastConstantAction);
		// The enum travels as a Serializable extra, so receivers read it back with
		// getSerializableExtra.
		intent.putExtra("BROADCAST_PARAM_RESULT", result);
		context.sendBroadcast(intent);
	}
	
	private void retrieveAccessToken() {
		try {
			Verifier verifier = new Verifier(verifierString);
			// Any failure here is only printed and leaves accessToken null; the request step then
			// reports the failure.
			accessToken = xingOAuthService.getAccessToken(requestToken, verifier);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void signUpOrLoginWithAccessToken() {
		boolean success = performRequest();
        if(success) {				
        	handleResponse();
        }
	}
	
	private boolean performRequest() {
		boolean success = true;
		JSONObject requestJSON = getRequestJSON();
        HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
        // Sets a 10000 ms limit for opening the connection only; reading the reply gets no timeout
        // here.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
        String url = null;
        if(NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
        	url = String.format("%s/v1/networks/%s/auth/xing_add", apiHost, apiKey);
        } else if(NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {
        	url = String.format("%s/v1/networks/%s/auth/xing_login", apiHost, apiKey);
        }
        try {
            HttpPost post = new HttpPost(url);
            if(NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
            	// Only the sign-up (xing_add) call sends the current session token; the login call
            	// gets a new session token from its response instead.
            	post.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
            }
            StringEntity se = new StringEntity( requestJSON.toString(), "UTF-8");
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            // Any exception while building or sending the POST sets RequestFailed and returns
            // false, so handleResponse is skipped.
            response = client.execute(post);
        } catch (Exception e) {
        	success = false;
        	result = XingAccessTokenResult.RequestFailed;
		}
        return success;
	}
	
	private void handleResponse() {
        try {
	        if(response == null) {
	        	result = XingAccessTokenResult.RequestFailed;
	        } else {
	        	int statusCode = response.getStatusLine().getStatusCode();
	        	// A 200 is judged per authentication type, a 401 maps to Invalid, and every other
	        	// status, 422 included, maps to RequestFailed.
	        	switch(statusCode) {
	        	case 200:// OK
	        		if(NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
	        			result = XingAccessTokenResult.Succeeded;
			        	// A sign-up success sets both the sign-up and the login preference flags,
			        	// so the user also counts as logged in.
			        	ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).commit();
		        		ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).commit();
	        		} else if(NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {
	        			JSONObject responseJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
	        			String sessionToken = NetworkingUtils.getSessionTokenFromJSONObject(responseJSON);
	        			// A 200 reply without a session token in its body still counts as
	        			// RequestFailed, and no permissions or flags are stored.
	        			if(!TextUtils.isEmpty(sessionToken)) {
	        	        	NativeNetworkingManager.getInstance(context).setSessionToken(sessionToken);
	        	        	JSONObject permissionsJsonObject = NetworkingUtils.getPermissionsFromJsonObject(responseJSON);
	        	        	PermissionsManager.getInstance(context).parsePermissions(permissionsJsonObject);
	        	        	ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).commit();
	        				result = XingAccessTokenResult.Succeeded;
	        			} else {
	        				result = XingAccessTokenResult.RequestFailed;
	        			}
	        		}
		        	break;
	        	case 401:// Invalid token
	        		result = XingAccessTokenResult.Invalid;
		        	break;
	        	case 422:
	        		result = XingAccessTokenResult.RequestFailed;
		        	break;
	        	default:
	        		result = XingAccessTokenResult.RequestFailed;
	        		break; 
	        	}
	        }
		} catch (Exception e) {
			result = XingAccessTokenResult.RequestFailed;
		}
	}
	
	private JSONObject getRequestJSON() {
		// no access token means the request cannot be built; performRequest then reports RequestFailed
		if(accessToken == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("oauth_token", accessToken.getToken());
			jsonObject.put("oauth_secret", accessToken.getSecret());
		} catch (JSONException e) {
			jsonObject = null;
		}
		return jsonObject;
	}

}
