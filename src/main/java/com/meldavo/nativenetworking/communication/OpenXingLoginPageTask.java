/*
 * Starts the XING OAuth 1.0a flow: it fetches a request token, builds the authorization URL from
 * it, stores the token and its secret in shared preferences, and then opens the URL. The task
 * keeps these values only in fields, so writing them to preferences lets them outlast it. The page
 * opens the same way as in the LinkedIn task: in an app fragment when app-level login is disabled,
 * otherwise in an external ACTION_VIEW activity.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.FragmentUtils;

public class OpenXingLoginPageTask extends AsyncTask<Void, Void, Void>
{
    private Context context;

    private OAuth10aService xingOAuthService;
    private String authorizationUrl;
    private Token requestToken;

    public OpenXingLoginPageTask(Context context, OAuth10aService xingOAuthService)
    {
        super();

        this.context = context;
        this.xingOAuthService = xingOAuthService;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        // Exceptions are caught here, so a network failure does not escape doInBackground.
        try
        {
            requestToken = xingOAuthService.getRequestToken();
            // Needs the request token; if getRequestToken throws, this line is skipped and both
            // fields stay null.
            authorizationUrl = xingOAuthService.getAuthorizationUrl(requestToken);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);

        // With no request token, nothing is stored or opened; a token whose URL failed to build is
        // still saved.
        if(requestToken != null)
        {
            String token = requestToken.getToken();

            if(token != null)
            {
                // The token and secret are written in separate commits, so one can be saved
                // without the other when either value is null.
                ApplicationManager.getAppSharedPreferences(context).edit().putString("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN", token).commit();
            }

            String secret = requestToken.getSecret();

            if(secret != null)
            {
                ApplicationManager.getAppSharedPreferences(context).edit().putString("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET", secret).commit();
            }

            if (authorizationUrl != null)
            {
                if (EventsManager.getInstance().isAppLevelLoginEnabled() == false)
                {
                    // As in the LinkedIn task, the cast needs an activity context.
                    FragmentUtils.removeLastNetworkingFragmentFromStack((FragmentActivity) context);

                    FragmentLauncher.handleMeglink((FragmentActivity) context, "", Uri.parse(authorizationUrl).toString(), 0, null);
                }
                else
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl));

                    context.startActivity(browserIntent);
                }
            }
        }
    }
}
