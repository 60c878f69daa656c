/*
 * Registers or unregisters this device's push notification ARN with the backend for the logged-in
 * user. The constructor captures the ARN from shared preferences, the session token, the login
 * state and the target URL, so later changes do not affect a task that is already built. The
 * background step posts {"arn": ...} with the session token header only when the ARN is non-empty
 * and the user is logged in. The server's reply is not read, and an exception only prints a stack
 * trace.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.text.TextUtils;

import com.artifex.mupdf.AsyncTask;
import com.meldavo.ApplicationManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkingDeviceTask extends AsyncTask<Void, Void, Void>
{
    /**
     * REGISTER selects register_device; any other value, including UNREGISTER and null, selects
     * unregister_device.
     */
    public enum ACTION
    {
        REGISTER,
        UNREGISTER,
    }

    private String sessionToken;
    private String urlString;
    private String arn = null;

    private boolean isUserLoggedIn;

    public NetworkingDeviceTask(Context context, ACTION action)
    {
        NativeNetworkingManager nativeNetworkingManager = NativeNetworkingManager.getInstance(context);

        arn = ApplicationManager.getAppSharedPreferences(context).getString("SHARED_PREFERENCES_AMAZON_PUSH_NOTIFICATION_ARN", null);

        sessionToken = nativeNetworkingManager.getSessionToken();

        isUserLoggedIn = nativeNetworkingManager.isUserLoggedIn();

        String apiHost = nativeNetworkingManager.getApiHost();
        String apiKey = nativeNetworkingManager.getApiKey();

        urlString = makeUrlString(action, apiHost, apiKey);
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        // If this check fails, no request is made and the caller is told nothing.
        if (TextUtils.isEmpty(arn) == false && isUserLoggedIn)
        {
            performRequest();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
    }

    private String makeUrlString(ACTION action, String apiHost, String apiKey)
    {
        String actionString = null;

        if (action == ACTION.REGISTER)
        {
            actionString = "register_device";
        }
        else
        {
            actionString = "unregister_device";
        }

        // actionString is joined into the format pattern itself rather than passed as an argument;
        // for example, host H, key K and REGISTER give "H/v1/networks/K/register_device".
        return String.format("%s/v1/networks/%s/" + actionString, apiHost, apiKey);
    }

    private void performRequest()
    {
        JSONObject requestJSON = getRequestJSON();

        HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();

        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

        try
        {
            HttpPost httpPost = new HttpPost(urlString);

            // Uses the token captured in the constructor, not the one current when the task runs.
            httpPost.setHeader("X-Session-Token", sessionToken);

            StringEntity entity = new StringEntity(requestJSON.toString(), HTTP.UTF_8);
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPost.setEntity(entity);

            // The status code is not checked, so a rejected request looks the same to the caller
            // as a successful one.
            httpClient.execute(httpPost);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private JSONObject getRequestJSON()
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("arn", arn);
        }
        catch (JSONException e1)
        {
            jsonObject = null;
        }

        return jsonObject;
    }

}
