/*
 * Logs in with an access code. The constructor builds the endpoint URL from the networking
 * manager's API host and key. doInBackground posts {"access_code": ...} as UTF-8 JSON, and
 * handleResponse maps the reply's HTTP status onto an AccessCodeAuthenticationResult. That result
 * is a field shared by the request methods and onPostExecute, which broadcasts it under a fixed
 * action. On a successful login the session token, the permissions and an authentication flag are
 * stored before the broadcast.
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

public class AccessCodeAuthorizationTask extends AsyncTask<Void, Void, Void>
{
	private Context													context		= null;
	private String													accessCode	= null;
	private String													urlString	= null;
	private HttpResponse											response	= null;
	/**
	 * Every path through performAccessCodeAuthorization assigns a value, so a finished run never
	 * reports Undefined.
	 */
	private NetworkingConstants.AccessCodeAuthenticationResult	result		= NetworkingConstants.AccessCodeAuthenticationResult.Undefined;

	public AccessCodeAuthorizationTask(Context context, String accessCode)
	{
		super();
		this.context = context;
		this.accessCode = accessCode;

		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
		// Example: host H and key K give H/v1/networks/K/auth/access_code_login.
		this.urlString = String.format("%s/v1/networks/%s/auth/access_code_login", apiHost, apiKey);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		performAccessCodeAuthorization();
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		// The broadcast goes out whatever the outcome, so receivers must read the enum under
		// BROADCAST_PARAM_RESULT to tell success from failure.
		Intent broadcastIntent = new Intent("BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED");
		broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", this.result);
		this.context.sendBroadcast(broadcastIntent);
	}

	private void performAccessCodeAuthorization()
	{
		// handleResponse is skipped when the request threw, because performRequest has then
		// already set RequestFailed and response is still null.
		boolean success = performRequest();
		if (success)
			handleResponse();
	}

	private boolean performRequest()
	{
		boolean success = false;

		JSONObject requestJSON = getRequestJSON();

		HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
		// Only the connection timeout is set here, to 10 seconds; no limit is set on reading the
		// response.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

		try
		{
			HttpPost post = new HttpPost(this.urlString);
			// If getRequestJSON returned null, toString throws here inside the try, so the task
			// reports RequestFailed instead of crashing.
			StringEntity entity = new StringEntity(requestJSON.toString(), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			post.setEntity(entity);
			response = client.execute(post);
			// success means only that a response arrived; any HTTP status, error codes included,
			// still goes to handleResponse.
			success = true;
		}
		catch (Exception e)
		{
			result = NetworkingConstants.AccessCodeAuthenticationResult.RequestFailed;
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
				result = NetworkingConstants.AccessCodeAuthenticationResult.RequestFailed;
				return;
			}

			int statusCode = response.getStatusLine().getStatusCode();
			switch (statusCode)
			{
			case 200:
			{
				// A 200 counts as success only when the body carries a non-empty session token.
				// The token is stored first, then the permissions from the same body are parsed.
				JSONObject responseJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
				String sessionToken = NetworkingUtils.getSessionTokenFromJSONObject(responseJSON);
				if (!TextUtils.isEmpty(sessionToken))
				{
					NativeNetworkingManager.getInstance(context).setSessionToken(sessionToken);

					JSONObject permissionsJsonObject = NetworkingUtils.getPermissionsFromJsonObject(responseJSON);
					PermissionsManager.getInstance(context).parsePermissions(permissionsJsonObject);

					// remember that the authentication succeeded
					ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", true)
							.commit();

					result = NetworkingConstants.AccessCodeAuthenticationResult.Succeeded;
				}
				else
				{
					result = NetworkingConstants.AccessCodeAuthenticationResult.RequestFailed;
				}
			}
				break;

			case 401:
			{
				// 401 means the code was rejected and is reported as Failed, which receivers can
				// tell apart from RequestFailed.
				result = NetworkingConstants.AccessCodeAuthenticationResult.Failed;
			}
				break;

			case 403:
			{
				// 403 is reported as AlreadyActivated, and both the authentication and sign-up
				// flags are set.
				ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", true)
						.commit();
				ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).commit();

				result = NetworkingConstants.AccessCodeAuthenticationResult.AlreadyActivated;
			}
				break;

			case 422:
			{
				result = NetworkingConstants.AccessCodeAuthenticationResult.RequestFailed;
			}
				break;


			default:
				result = NetworkingConstants.AccessCodeAuthenticationResult.RequestFailed;
				break;
			}
		}
		catch (Exception e)
		{
			// Any exception while reading the body or storing state lands here, even if the
			// session token was already saved.
			result = NetworkingConstants.AccessCodeAuthenticationResult.RequestFailed;
		}
	}

	private JSONObject getRequestJSON()
	{
		JSONObject requestJSON = new JSONObject();
		try
		{
			requestJSON.put("access_code", this.accessCode);
		}
		catch (JSONException e)
		{
			// A null here is not reported directly; performRequest fails on it when it calls
			// toString.
			requestJSON = null;
		}
		return requestJSON;
	}
}
