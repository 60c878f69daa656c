/*
 * Static helpers for the networking screens. They parse JSON from HTTP response bodies and pull
 * out fields such as the session token, permissions and code, and convert between JSON arrays,
 * delimited strings and lists. They also log the user out, wipe stored user data, build button
 * background selectors and validate email and password input. The parsing helpers catch
 * exceptions, print the stack trace and return null rather than throwing, so callers must check
 * results for null. logoutUserCompletely runs logoutUser first and then clears two more stored
 * flags.
 */
package com.meldavo.nativenetworking;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;

import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.utils.FragmentUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkingUtils
{
	/**
	 * If "session_token" is absent, getString throws JSONException, which is caught here, so the
	 * method returns null.
	 */
	public static String getSessionTokenFromJSONObject(JSONObject responseJSON)
	{
		String sessionToken = null;
		try
		{
			sessionToken = responseJSON.getString("session_token");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return sessionToken;
	}
	
	/**
	 * Accepts two shapes: "events" nested under "permissions", or "events" at the top level. If
	 * "permissions" exists without "events", the result is null and the top-level key is not
	 * checked. A null response also gives null.
	 */
	public static JSONObject getPermissionsFromJsonObject(JSONObject responseJSON)
	{
		JSONObject permissions = null;
		if (responseJSON != null)
		{
			try
			{
				if (responseJSON.has("permissions"))
				{
					JSONObject permissionsObject = responseJSON.getJSONObject("permissions"); 
					if (permissionsObject.has("events"))
					{
						permissions = permissionsObject.getJSONObject("events");
					} 
				}
				else if (responseJSON.has("events"))
				{
					permissions = responseJSON.getJSONObject("events");
				}
			}
			catch (JSONException e)
			{
				permissions = null;
				e.printStackTrace();
			}
		}
		return permissions;
	}
	
	/**
	 * Returns the "code" value of the JSON response body.
	 */
	public static String getCodeFromResponseBody(HttpResponse response)
	{
		String code = null;
		// If the body cannot be parsed, this is null and getString throws NullPointerException.
		// The broad catch below takes it and the code stays null.
		JSONObject jsonObjectFromResponseBody = getJSONObjectFromResponseBody(response);
		try
		{
			code = jsonObjectFromResponseBody.getString("code");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return code;
	}
	
	public static String getApplicationName()
	{
		String packageName = MultiEventsApplication.getInstance().getApplicationPackage();
		// Keeps the last dot-separated segment, e.g. "com.example.app" gives "app". With no dot,
		// lastIndexOf returns -1 and the whole name is kept.
		String applicationName = packageName.substring(packageName.lastIndexOf('.') + 1);
		
		return applicationName;
	}

	/**
	 * Returns JSONObject from the "HTTP" entity body.
	 * @param response - the HTTP Response
	 */
	public static JSONObject getJSONObjectFromResponseBody(HttpResponse response)
	{
		JSONObject responseJSON = null;
		try
		{
			// Reads the entity's content as UTF-8 through an 8-char buffer. readLine strips line
			// terminators, so "\n" is added back to each line. Any read or parse failure leaves
			// the result null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			} 
			responseJSON = new JSONObject(sb.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return responseJSON;
	}
	
	public static JSONArray getJSONArrayFromResponseBody(HttpResponse response)
	{
		JSONArray responseJSON = null;
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			} 
			// The body must be a JSON array at its top level. An object body makes this
			// constructor throw, and the method returns null.
			responseJSON = new JSONArray(sb.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return responseJSON;
	}
	
	public static ArrayList<String> jsonArrayToArrayListOfStrings(JSONArray jsonArray)
	{
		ArrayList<String> arrayList = new ArrayList<String>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				// An element that getString rejects is skipped with its stack trace printed, so
				// the list can be shorter than the array.
				arrayList.add(jsonArray.getString(i));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return arrayList;
	}
	
	public static ArrayList<String> stringToArrayList(String string, String delimiter)
	{
		ArrayList<String> arrayList = new ArrayList<String>();
		// StringTokenizer treats each character of the delimiter as a separator and drops empty
		// tokens, e.g. "a,,b" with "," gives [a, b].
		StringTokenizer tokenizer = new StringTokenizer(string, delimiter);
		while (tokenizer.hasMoreTokens())
		{
		     arrayList.add(tokenizer.nextToken());
		} 
		return arrayList;
	}
	
	public static String arrayListToString(ArrayList<String> arrayList, String delimiter)
	{
		String string = "";
		for (String nextItem : arrayList)
		{
			// Each item gets a delimiter after it, e.g. [a, b] with "," builds "a,b,", which the
			// trim below turns into "a,b". An empty list returns "".
			string += nextItem + delimiter;
		} 
		
		// drop the trailing delimiter
		if (!arrayList.isEmpty() && delimiter != null)
		{ 
			string = string.substring(0, string.length() - delimiter.length()); 
		}
		return string;
	}
	
	public static void logoutUser(Context context)
	 {
		// Clears the session token and marks login as failed with a synchronous commit. It then
		// pops the networking fragments, which needs the context to be a FragmentActivity or the
		// cast throws ClassCastException.
		NativeNetworkingManager.getInstance(context).setSessionToken(null);
		
		ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", false).commit();
		FragmentUtils.removeAllNetworkingFragmentsFromStack((FragmentActivity)context);
	}
	
	public static void logoutUserCompletely(Context context)
	{
		logoutUser(context);
		
		// Each flag uses its own editor and commit, so these are two separate synchronous writes.
		ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", false).commit(); 
		ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false).commit();
	}

	public static void clearAllUserData(Context context)
	{
		// Removes the stored session and auth keys first. Then it empties the attendee, message
		// and meeting tables, reminders, favorites and notes, clears the logged attendee and
		// disconnects messaging.
		clearNetworkingSharedPreferences(context);

		AttendeeQueries.getInstance(context).deleteAttendeeDatabaseContents();
		MessageQueries.getInstance(context).deleteAllMessages();
		MeetingQueries.getInstance(context).deleteAllMeetings();
		SessionReminderManager.getInstance(context).deleteSesssionReminders();
		FavoritesManager.getInstance(context).deleteFavorites();
		NotesManager.getInstance(context).deleteNotes();
		
		EventsManager.getInstance().clearLoggedAttendee();
		
		NNMessagingManager.getInstance(context).disconnect(true);
	}
	
	/**
	 * Returns a StateListDrawable for the button background.
	 */
	public static StateListDrawable getNetworkingButtonSelector(int primaryColor)
	{
		StateListDrawable states = new StateListDrawable();
		ShapeDrawable pressedStateDrawable = new ShapeDrawable (new RectShape());
		pressedStateDrawable.getPaint().setColor(primaryColor);
		// Must follow setColor, because setColor also sets the paint's alpha from the colour. 153
		// of 255 gives about 60% opacity for the pressed look.
		pressedStateDrawable.getPaint().setAlpha(153);
		// The first added state that matches wins, so pressed is tested before enabled. The empty
		// state set below matches everything else, which covers disabled.
		states.addState(new int[] { android.R.attr.state_pressed }, pressedStateDrawable);
		states.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(primaryColor));
		// The colour resource is resolved to its actual colour value here.
		states.addState(new int[] {}, new ColorDrawable(MultiEventsApplication.getInstance().getResources().getColor(R.color.disabled_button_background)));
		return states;
	}
	
	/**
	 * Returns a StateListDrawable for the social network button background.
	 */
	public static StateListDrawable getNetworkingSocialNetworkButtonSelector(int signUpWithSocialNetworkBackground)
	{
		StateListDrawable states = new StateListDrawable();
		ShapeDrawable pressedStateDrawable = new ShapeDrawable (new RectShape());
		pressedStateDrawable.getPaint().setColor(signUpWithSocialNetworkBackground);
		pressedStateDrawable.getPaint().setAlpha(153);
		states.addState(new int[] { android.R.attr.state_pressed }, pressedStateDrawable);
		states.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(signUpWithSocialNetworkBackground));
		// The disabled (fallback) state reuses the translucent pressed drawable instead of a
		// separate colour.
		states.addState(new int[] {}, pressedStateDrawable);
		return states;
	}

	private static boolean isEmailMatchesPattern(CharSequence email) 
	{
		// A null address is rejected here without reaching the matcher.
		if (email == null) 
		{
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isEmailValid(String emailText) 
	{
		// The length is checked on trimmed text but the pattern runs on the original, so leading
		// or trailing spaces fail the pattern. Accepted lengths run from 5 to 50 inclusive.
		int characterCount = emailText.trim().length();
		// an e-mail address has at least 5 characters, e.g. a@b.co
		if ((characterCount < 5) || (characterCount > 50) || !isEmailMatchesPattern(emailText))
		{
			// validation failed as either the character count is out of range or the pattern does not match
			return false;
		}
		else
		{
			return true;
		}
	}

	public static boolean isPasswordValid(String passwordText)
	{
		// Accepts 6 to 50 trimmed characters inclusive, e.g. "  abcde  " trims to 5 and fails.
		int characterCount = passwordText.trim().length();
		if ((characterCount < 6) || (characterCount > 50))
		{
			// validation failed as either character count is too small or too large
			return false;
		}

		return true;
	}
	
	private static void clearNetworkingSharedPreferences(Context context) 
	{
		// One editor collects all removals and applies them asynchronously. The removed keys
		// include the login, signup and authentication flags.
		SharedPreferences.Editor prefs = ApplicationManager.getAppSharedPreferences(context).edit();
		
		prefs.remove("SHARED_PREFERENCE_KEY_SESSION_TOKEN"); 
		prefs.remove("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME"); 
			
		prefs.remove("SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS");
		prefs.remove("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN");
		prefs.remove("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET");
		prefs.remove("SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS");
		
		prefs.remove("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS"); 
		prefs.remove("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL"); 
		prefs.remove("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL"); 
		prefs.remove("SHARED_PREFERENCE_LOGIN_SUCCESSFULL"); 
		
		prefs.apply();
	}

	public static boolean isPasswordValid(CharSequence password, int minLength, int maxLength, boolean atLeastOneSpecialCharacter, boolean atLeastOneCapitalLetter, boolean atLastOneNumber) 
	{
		// Builds lookaheads that must all hold, and a lowercase letter is always required. With
		// every flag set, min 8 and max 20, the pattern is
		// "((?=.*[a-z])(?=.*[@#$%])(?=.*[A-Z])(?=.*\d).{8,20})". "Pass#123" matches, while
		// "pass#123" fails the capital check.
		StringBuilder patternBuilder = new StringBuilder("((?=.*[a-z])");

		if (atLeastOneSpecialCharacter)
		{
			// Only @, #, $ and % count as special characters.
			patternBuilder.append("(?=.*[@#$%])");	
		}

		if (atLeastOneCapitalLetter)
		{
			patternBuilder.append("(?=.*[A-Z])");
		}

		if (atLastOneNumber)
		{
			patternBuilder.append("(?=.*\\d)");
		}

		patternBuilder.append(".{" + minLength + "," + maxLength +"})");
		String pattern = patternBuilder.toString(); 
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(password);
		
		// matches() needs the whole input to fit. '.' does not match line terminators, so a
		// password holding a newline fails.
		return m.matches();
	}
}
