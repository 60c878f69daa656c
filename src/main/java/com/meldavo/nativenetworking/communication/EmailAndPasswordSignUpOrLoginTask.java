/*
 * Signs up or logs in with an email and password, depending on the authentication type passed to
 * the constructor. For sign-up, performRequest posts {email, password} as JSON to the email_add
 * endpoint and sends the current session token; for login it uses email_login. handleResponse maps
 * the status onto an EmailAndPasswordResult and, for a login, stores the returned session token
 * and permissions. onPostExecute broadcasts a sign-up or login finished action with that result.
 * After a login it first starts fetching the logged attendee's details.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.artifex.mupdf.AsyncTask;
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
import org.json.JSONException;
import org.json.JSONObject;

public class EmailAndPasswordSignUpOrLoginTask extends AsyncTask<Void, Void, Void>
{
	private Context												context			= null;
	private String												email			= null;
	private String												password		= null;
	private NetworkingConstants.EmailAndPasswordResult			result			= NetworkingConstants.EmailAndPasswordResult.Undefined;
	/**
	 * This type decides the endpoint, whether the session token header is sent, how a 200 is
	 * handled and which action is broadcast.
	 */
	NativeNetworkingManager.NetworkingAuthenticationType		authenticationType;
	private HttpResponse										response		= null;

	public EmailAndPasswordSignUpOrLoginTask(Context context, String email, String password, NativeNetworkingManager.NetworkingAuthenticationType authenticationType)
	{
		super();
		this.context = context;
		this.email = email;
		this.password = password;
		this.authenticationType = authenticationType;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		signUpOrLoginWithEmailAndPassword();
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		String action = null;
		if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType))
		{
			action = "BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED";
		}
		else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType))
		{
			// after a login fetch the logged attendee's details from the server
			NativeNetworkingManager.getInstance(context).fetchLoggedAttendeeDetailsFromServer(false);

			// The fetch above runs for every login outcome, not only a successful one.
			action = "BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED";
		}

		// If the type is neither sign-up nor login, action stays null and nothing is broadcast.
		if (!TextUtils.isEmpty(action))
		{
			Intent broadcastIntent = new Intent(action);
			broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", this.result);
			this.context.sendBroadcast(broadcastIntent);
		}
	}

	private void signUpOrLoginWithEmailAndPassword()
	{
		boolean success = performRequest();
		if (success)
			handleResponse();
	}

	private boolean performRequest()
	{
		// success starts true and is cleared only by an exception, so a response of any status
		// goes on to handleResponse.
		boolean success = true;

		JSONObject requestJSON = getRequestJSON();

		HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
		String urlString = null;

		// The type is tested again here; for a type that is neither sign-up nor login, urlString
		// stays null.
		if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType))
			urlString = String.format("%s/v1/networks/%s/auth/email_add", apiHost, apiKey);
		else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType))
			urlString = String.format("%s/v1/networks/%s/auth/email_login", apiHost, apiKey);

		try
		{
			HttpPost post = new HttpPost(urlString);
			// Only sign-up sends the current session token; a login reads a new token from the
			// response instead.
			if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
				post.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
			}

			StringEntity entity = new StringEntity(requestJSON.toString(), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			post.setEntity(entity);

			response = client.execute(post);
		}
		catch (Exception e)
		{
			result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;
			success = false;
		}

		return success;
	}

	private void handleResponse()
	{
		try
		{
			if (response == null)
			{
				result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;
				return;
			}

			int statusCode = response.getStatusLine().getStatusCode();
			switch (statusCode)
			{
			case 200:
			{
				// For sign-up, a 200 alone counts as success and no token is read from the body;
				// both the sign-up and login flags are set.
				if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType))
				{
					result = NetworkingConstants.EmailAndPasswordResult.Succeeded;

					ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true)
							.commit();
					ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true)
							.commit();
				}
				else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType))
				{
					JSONObject responseJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);

					String sessionToken = NetworkingUtils.getSessionTokenFromJSONObject(responseJSON);
					// A login 200 without a non-empty session token is reported as RequestFailed,
					// and nothing is stored.
					if (!TextUtils.isEmpty(sessionToken))
					{
						NativeNetworkingManager.getInstance(context).setSessionToken(sessionToken);

						JSONObject permissionsJsonObject = NetworkingUtils.getPermissionsFromJsonObject(responseJSON);
						PermissionsManager.getInstance(context).parsePermissions(permissionsJsonObject);

						ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true)
								.commit();

						result = NetworkingConstants.EmailAndPasswordResult.Succeeded;
					}
					else
					{
						result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;
					}
				}
			}
				break;

			case 401:
			{
				// 401 is reported as Invalid for both sign-up and login.
				result = NetworkingConstants.EmailAndPasswordResult.Invalid;
			}
				break;

			case 422:
			{
				// RequestFailed is the default for 422, and only sign-up reads the error code.
				// Example: signup_failure_email_already_taken gives EmailTaken, while
				// missing_fields or any other code stays RequestFailed. A null code throws on
				// equals, and the catch also gives RequestFailed.
				result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;

				if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType))
				{
					String code = NetworkingUtils.getCodeFromResponseBody(response);
					if (code.equals("signup_failure_email_already_taken"))
					{
						result = NetworkingConstants.EmailAndPasswordResult.EmailTaken;
					}
					else if (code.equals("missing_fields"))
					{
						result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;
					}
				}
			}
				break;

			default:
				result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;
				break;
			}
		}
		catch (Exception e)
		{
			result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;
		}
	}

	private JSONObject getRequestJSON()
	{
		JSONObject requestJSON = new JSONObject();
		try
		{
			requestJSON.put("email", this.email);
			requestJSON.put("password", this.password);
		}
		catch (JSONException e)
		{
			// A null body makes toString throw inside performRequest's try, so the task reports
			// RequestFailed.
			requestJSON = null;
		}
		return requestJSON;
	}
}
