/*
 * Asks the backend to reset the password for an email address and broadcasts the result. The
 * constructor builds the URL. The background step sends {"email": ...} as a PUT and, if the
 * request completes, maps the status code onto a PasswordResendResult. onPostExecute sends
 * BROADCAST_PASSWORD_RESEND_FINISHED with that result under BROADCAST_PARAM_RESULT.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;

import com.artifex.mupdf.AsyncTask;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPasswordTask extends AsyncTask<Void, Void, Void>
{
	private Context context;
	private String urlString;
	private String emailAddress;
	private HttpResponse response = null;
	/**
	 * performRequest overwrites this on an exception; after a completed request, handleResponse
	 * overwrites it.
	 */
	private NetworkingConstants.PasswordResendResult result = NetworkingConstants.PasswordResendResult.Undefined;

	public RequestPasswordTask(Context context, String emailAddress)
	{
		this.context = context;
		this.emailAddress = emailAddress;

		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();

		// For example, host H and key K give "H/v1/networks/K/auth/password_reset".
		urlString = String.format("%s/v1/networks/%s/auth/password_reset", apiHost, apiKey);
	}

	@Override
	protected Void doInBackground(Void... voids)
	{
		performRequestPassword();

		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid)
	{
		super.onPostExecute(aVoid);

		Intent broadcastIntent = new Intent("BROADCAST_PASSWORD_RESEND_FINISHED");
		broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", result);

		context.sendBroadcast(broadcastIntent);
	}

	private void performRequestPassword()
	{
		boolean success = performRequest();

		if(success)
		{
			handleResponse();
		}
	}

	private boolean performRequest()
	{
		JSONObject requestJSON = getRequestJSON();

		HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

		boolean success = true;

		try
		{
			// No session token header is sent; only the email in the body identifies the account.
			HttpPut httpPut = new HttpPut(urlString);

			// A null from getRequestJSON throws here inside the try, which ends as RequestFailed.
			StringEntity entity = new StringEntity(requestJSON.toString(), HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			httpPut.setEntity(entity);

			response = httpClient.execute(httpPut);
		}
		catch(Exception e)
		{
			success = false;

			result = NetworkingConstants.PasswordResendResult.RequestFailed;
		}

		return success;
	}

	private void handleResponse()
	{
		int statusCode = 0;

		try
		{
			if(response == null)
			{
				result = NetworkingConstants.PasswordResendResult.RequestFailed;
			}
			else
			{
				statusCode = response.getStatusLine().getStatusCode();

				// 200 gives Succeeded and 404 gives EmailNotFound; 422 and any other code, for
				// example 503, give RequestFailed.
				switch(statusCode)
				{
					case 200:
					{
						result = NetworkingConstants.PasswordResendResult.Succeeded;

						break;
					}

					case 404:
					{
						result = NetworkingConstants.PasswordResendResult.EmailNotFound;
						break;
					}

					case 422:
					{
						result = NetworkingConstants.PasswordResendResult.RequestFailed;
						break;
					}

					default:
					{
						result = NetworkingConstants.PasswordResendResult.RequestFailed;

						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			// Covers failures in reading the status line, so the broadcast still carries a
			// definite failure value.
			result = NetworkingConstants.PasswordResendResult.RequestFailed;
		}
	}

	private JSONObject getRequestJSON()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put("email", emailAddress);
		}
		catch(JSONException e1)
		{
			jsonObject = null;
		}

		return jsonObject;
	}
}
