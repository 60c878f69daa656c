/*
 * Sends the logged-in attendee's edited profile to the server as a PUT to attendees/{uuid}, with
 * the session token header, and maps the HTTP status onto an AttendeeDetailsUpdateResult. The
 * constructor fixes the URL from whichever attendee is logged in at that moment. getRequestJSON
 * turns the modified Attendee into the JSON body, adding a Base64 JPEG of the chosen image when
 * one is given. handleResponse reads only the status code. onPostExecute asks the networking
 * manager to refetch the logged attendee's details and then broadcasts the result, whether or not
 * the update succeeded.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.service.HttpsNetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeDetailsUpdateTask extends AsyncTask<Void, Void, Void>
{
	private Context												context						= null;
	private String												urlString					= null;
	private HttpResponse										response					= null;
	/**
	 * The image to upload. It is read only when attendeeImageModified is true; a null file in that
	 * case sends a null image.
	 */
	private File												file						= null;
	private Attendee											modifiedAttendee			= null;
	private boolean												attendeeImageModified		= false;
	private NetworkingConstants.AttendeeDetailsUpdateResult	result						= NetworkingConstants.AttendeeDetailsUpdateResult.Undefined;

	public AttendeeDetailsUpdateTask(Context context, Attendee modifiedAttendee, File file, boolean attendeeImageModified)
	{
		super();
		this.context = context;
		this.modifiedAttendee = modifiedAttendee;
		this.file = file;
		this.attendeeImageModified = attendeeImageModified;

		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
		Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
		// A logged attendee must exist when the task is created, or this line throws before the
		// task can run. The URL targets the logged attendee's record, not any uuid held by
		// modifiedAttendee.
		this.urlString = String.format("%s/v1/networks/%s/attendees/%s", apiHost, apiKey, loggedAttendee.getUuid());
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		performAttendeeDetailsUpdate();
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		// after updating request for the logged in user details.
		NativeNetworkingManager.getInstance(context).fetchLoggedAttendeeDetailsFromServer(true);

		Intent broadcastIntent = new Intent("BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED");
		broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", this.result);
		this.context.sendBroadcast(broadcastIntent);
	}

	private void performAttendeeDetailsUpdate()
	{
		boolean success = performRequest();
		if (success)
			handleResponse();
	}

	private boolean performRequest()
	{
		boolean success = false;

		HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

		try
		{
			JSONObject requestJSON = getRequestJSON();

			// Despite the variable name, this is a PUT. The session token is read from the manager
			// at send time, so a token set after construction is still used.
			HttpPut post = new HttpPut(this.urlString);
			post.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());

			// A null request JSON makes toString throw here; that is caught below and reported as
			// RequestFailed.
			StringEntity entity = new StringEntity(requestJSON.toString(), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			post.setEntity(entity);

			response = client.execute(post);
			// success only means a response came back; the status is judged in handleResponse.
			success = true;
		}
		catch (Exception e)
		{
			result = NetworkingConstants.AttendeeDetailsUpdateResult.RequestFailed;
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
				result = NetworkingConstants.AttendeeDetailsUpdateResult.RequestFailed;
				return;
			}

			int statusCode = response.getStatusLine().getStatusCode();
			switch (statusCode)
			{
			case 200:
			{
				// The body is not read: a 200 alone marks success, and fresh data comes from the
				// refetch in onPostExecute.
				result = NetworkingConstants.AttendeeDetailsUpdateResult.Succeeded;
			}
				break;

			case 401:
			{
				// 401 maps to Invalid, which receivers can tell apart from a plain request
				// failure.
				result = NetworkingConstants.AttendeeDetailsUpdateResult.Invalid;
			}
				break;

			case 404:
			{
				// 404 has its own case but yields the same RequestFailed as the default.
				result = NetworkingConstants.AttendeeDetailsUpdateResult.RequestFailed;
			}
				break;

			default:
				result = NetworkingConstants.AttendeeDetailsUpdateResult.RequestFailed;
				break;
			}
		}
		catch (Exception e)
		{
			result = NetworkingConstants.AttendeeDetailsUpdateResult.RequestFailed;
		}
	}

	private JSONObject getRequestJSON()
	{
		JSONObject requestJSON = new JSONObject();
		try
		{
			requestJSON.put("title", modifiedAttendee.getTitle());
			requestJSON.put("first_name", modifiedAttendee.getFirstName());
			requestJSON.put("last_name", modifiedAttendee.getLastName());
			requestJSON.put("company", modifiedAttendee.getCompany());
			requestJSON.put("position", modifiedAttendee.getPosition());
			// Values are copied as the Attendee returns them. With org.json, putting a null value
			// removes the key, so empty fields are left out of the body instead of being sent as
			// null.
			requestJSON.put("tags", modifiedAttendee.getTags());

			String aboutMe = modifiedAttendee.getAboutMe();
			// Plain text is converted to HTML markup (paragraph tags, escaped special characters)
			// before sending; null or empty text is sent as an empty string.
			requestJSON.put("about_me", TextUtils.isEmpty(aboutMe) ? "" : Html.toHtml(new SpannableString(aboutMe)));

			String aboutMyCompany = modifiedAttendee.getAboutMyCompany();
			requestJSON.put("about_my_company", TextUtils.isEmpty(aboutMyCompany) ? "" : Html.toHtml(new SpannableString(
					aboutMyCompany)));

			requestJSON.put("phone", modifiedAttendee.getPhone());
			requestJSON.put("email", modifiedAttendee.getEmail());
			requestJSON.put("twitter", modifiedAttendee.getTwitter());
			requestJSON.put("xing", modifiedAttendee.getXing());
			requestJSON.put("linkedin", modifiedAttendee.getLinkedInd());

			ArrayList<String> websites = modifiedAttendee.getWebSites();
			JSONArray jsonArray = new JSONArray();
			// A null websites list throws here. That is not a JSONException, so it escapes this
			// method and performRequest reports RequestFailed.
			for (String website : websites)
			{
				jsonArray.put(website);
			}

			requestJSON.put("websites", jsonArray);

			// the image is only sent when it was modified; without a file it is cleared
			if (attendeeImageModified)
			{
				JSONObject imageJSON = new JSONObject();

				if (file != null)
				{
					imageJSON.put("filename", file.getName());
					// The subtype comes from the file extension: avatar.jpg gives image/jpg, while
					// a path with no recognised extension gives just image/.
					imageJSON.put("content_type", "image/" + MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath()).toLowerCase());
					// The image is sent as the bytes of the decoded and re-encoded bitmap, not the
					// raw bytes of the file.
					imageJSON.put("base64_encoded_data", this.getBase64EncodedImage(file.getAbsolutePath()));
					requestJSON.put("image", imageJSON);
				}
				else if (file == null)
				{

					requestJSON.put("image", JSONObject.NULL);

				}
			}

		}
		catch (JSONException e)
		{
			requestJSON = null;
		}
		return requestJSON;
	}

	private String getBase64EncodedImage(String filenamePath)
	{
		// decodeFile returns null for a file it cannot decode, and compress then throws;
		// performRequest reports that as a failed request.
		Bitmap bm = BitmapFactory.decodeFile(filenamePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, so large photos make large request bodies.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		// Base64.DEFAULT wraps lines every 76 characters; the line breaks end up as escaped
		// newlines inside the JSON string.
		String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

		return encodedImage;
	}
}
