/*
 * Exchanges a LinkedIn OAuth 2.0 authorization code for an access token, posts that token to the
 * backend's sign-up or login endpoint, and broadcasts the outcome. The background step runs
 * retrieveAccessCode and then signUpOrLoginWithAccessToken, which chains performRequest and
 * handleResponse; each step runs only if the one before it succeeded. The fields accessToken,
 * response and result carry state from step to step, and onPostExecute puts result into the
 * broadcast. The authentication type chooses the endpoint, whether a session token header is sent,
 * how a 200 reply is handled and which broadcast action fires.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.model.Verifier;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.meldavo.ApplicationManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedinSingupAndLoginTask extends AsyncTask<String, Void, Void>
{
	/**
	 * Decides sign-up versus login in every step; if the type is neither kind, no URL is built and
	 * onPostExecute sends no broadcast.
	 */
	NativeNetworkingManager.NetworkingAuthenticationType authenticationType;

	private String accessToken;
	private HttpResponse response = null;

	private Context context;
	/**
	 * Nothing sets this when the token exchange fails, so in that case the broadcast carries
	 * Undefined; otherwise performRequest or handleResponse sets it.
	 */
	private NetworkingConstants.LinkedinAccessTokenResult result = NetworkingConstants.LinkedinAccessTokenResult.Undefined;
	private OAuth20Service linkedinOAuthService;
	private String authorizationCode;

	public LinkedinSingupAndLoginTask(Context context, OAuth20Service linkedinOAuthService, String authorizationCode, NativeNetworkingManager.NetworkingAuthenticationType authenticationType)
	{
		super();
		this.context = context;
		this.linkedinOAuthService = linkedinOAuthService;
		this.authorizationCode = authorizationCode;
		this.authenticationType = authenticationType;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		// retrieveAccessCode swallows every exception and returns false, so a failed exchange
		// skips the backend call entirely.
		boolean success = retrieveAccessCode();

		if (success)
		{
			signUpOrLoginWithAccessToken();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid)
	{
		String action = null;

		// Sign-up is tested first, so a type that both helpers accept is treated as sign-up.
		if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType))
		{
			action = "BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED";
		}
		else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType))
		{
			action = "BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED";
		}

		if (action != null)
		{
			Intent broadcastIntent = new Intent(action);
			// The result enum is stored through putExtra(String, Serializable), which works
			// because Java enums are Serializable.
			broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", result);

			context.sendBroadcast(broadcastIntent);
		}
	}

	private boolean retrieveAccessCode()
	{
		boolean success = false;

		try
		{
			Verifier verifier = new Verifier(authorizationCode);

			// Blocks on the network while the service trades the code for an access token, which
			// is why it runs in the background step.
			Token accesToken = linkedinOAuthService.getAccessToken(verifier);

			accessToken = accesToken.getToken();

			success = true;
		}
		catch (Exception e)
		{

		}

		return success;
	}

	private void signUpOrLoginWithAccessToken()
	{
		boolean success = false;

		// Guards against getToken having returned null, which would otherwise be sent as the
		// request body.
		if (accessToken != null)
		{
			success = performRequest();
		}

		if (success)
		{
			handleResponse();
		}
	}

	private boolean performRequest()
	{
		boolean success = true;

		JSONObject requestJSON = getRequestJSON();

		HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();
		// Sets the connection timeout to 10000 ms (10 seconds); this value does not limit how long
		// reading the reply may take.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();

		String urlString = null;

		// For example, host H, key K and a login type give
		// "H/v1/networks/K/auth/linkedin_v2_login".
		if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType))
		{
			//signup
			urlString = String.format("%s/v1/networks/%s/auth/linkedin_v2_add", apiHost, apiKey);
		}
		else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType))
		{
			//login
			urlString = String.format("%s/v1/networks/%s/auth/linkedin_v2_login", apiHost, apiKey);
		}

		try
		{
			HttpPost httpPost = new HttpPost(urlString);

			// Only sign-up sends the session token held by NativeNetworkingManager; login instead
			// gets a new session token from the 200 reply in handleResponse.
			if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType))
			{
				//signup
				httpPost.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
			}

			// If getRequestJSON returned null, toString throws here inside the try, and the task
			// ends as RequestFailed.
			StringEntity entity = new StringEntity(requestJSON.toString(), HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			httpPost.setEntity(entity);

			response = httpClient.execute(httpPost);

		}
		catch (Exception e)
		{
			// The flag starts true and becomes false only here, so a returned true means response
			// was assigned.
			result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
			success = false;
		}

		return success;
	}

	private void handleResponse()
	{
		int statusCode = 0;
		JSONObject responseJSON = null;

		try
		{
			if (response == null)
			{
				result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
			}
			else
			{
				statusCode = response.getStatusLine().getStatusCode();

				switch (statusCode)
				{
					case 200:
					{
						result = NetworkingConstants.LinkedinAccessTokenResult.Succeeded;

						// Sign-up sets both the sign-up and login flags without reading the body;
						// login also needs a non-empty session token in the body.
						if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType))
						{
							ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).commit();
							ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).commit();
						}
						else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType))
						{
							responseJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
							String sessionToken = NetworkingUtils.getSessionTokenFromJSONObject(responseJSON);

							// A 200 reply without a session token becomes RequestFailed, so the
							// login flag is only set after a token has been stored.
							if (TextUtils.isEmpty(sessionToken) == false)
							{
								NativeNetworkingManager.getInstance(context).setSessionToken(sessionToken);

								JSONObject permissionsJsonObject = NetworkingUtils.getPermissionsFromJsonObject(responseJSON);

								// Runs after the session token is stored; if parsing throws, the
								// token stays stored but the result turns into RequestFailed.
								PermissionsManager.getInstance(context).parsePermissions(permissionsJsonObject);

								ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).commit();
							}
							else
							{
								result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
							}
						}

						break;
					}

					case 422:
					{
						result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
						break;
					}

					// 401 is the only code mapped to Invalid; 422 and every other non-200 code
					// give RequestFailed.
					case 401:
					{
						result = NetworkingConstants.LinkedinAccessTokenResult.Invalid;
						break;
					}

					default:
					{
						result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			// An exception while reading or parsing the body also overrides a Succeeded already
			// set for the 200 case.
			result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
		}
	}

	private JSONObject getRequestJSON()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put("access_token", accessToken);
		}
		catch (JSONException e1)
		{
			jsonObject = null;
		}

		return jsonObject;
	}

}
