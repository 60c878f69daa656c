/*
 * Fetches the LinkedIn OAuth 2.0 authorization URL in the background and then opens it. When
 * app-level login is disabled, the top networking fragment is removed and the URL goes to
 * FragmentLauncher.handleMeglink inside the app; otherwise it is handed to an external ACTION_VIEW
 * activity. If the fetch fails, the URL stays null and nothing opens.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.artifex.mupdf.AsyncTask;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.FragmentUtils;

public class OpenLinkedinLoginPageTask extends AsyncTask<Void, Void, Void>
{
	private Context context;

	private OAuth20Service linkedinOAuthService;
	private String authorizationUrl;

	public OpenLinkedinLoginPageTask(Context context, OAuth20Service linkedinOAuthService)
	{
		super();

		this.context = context;
		this.linkedinOAuthService = linkedinOAuthService;
	}

	@Override
	protected Void doInBackground(Void... voids)
	{
		try
		{
			authorizationUrl = linkedinOAuthService.getAuthorizationUrl();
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

		if (authorizationUrl != null)
		{
			if(EventsManager.getInstance().isAppLevelLoginEnabled() == false)
			{
				// Casts the context to FragmentActivity, so this path needs an activity context.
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
