/*
 * Fetches an event's content bundle and unpacks it on the device, keeping the Event's content
 * status and progress fields current and announcing each stage through broadcasts. doInBackground
 * runs three steps in order: it asks the server for the bundle URL, streams the file into the
 * event content storage directory, and extracts it next to the downloaded file. It stops at the
 * first step that fails. The steps pass data through fields: contentDownloadUrl is set by the
 * first step and read by the second, and contentDownloadPath is set by the second and read by the
 * third. Failures show a toast on the main thread and leave the event marked as not on the device.
 */
package com.meldavo.eventsmanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.service.HttpsNetworkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class DownloadAndExtractEventContentTask extends AsyncTask<Void, Void, Void> {

    Context context;
    Event event;
    String contentDownloadUrl = null;
    File contentDownloadPath  = null;
    /**
     * Reused for every broadcast; each stage builds a new intent, stores it here, then sends it.
     */
    private Intent broadcastIntent;


    public DownloadAndExtractEventContentTask(Context c, Event e) {

        context = c;
        event   = e;

    }


    @Override
    protected Void doInBackground(Void... params) {

        boolean success;

        success = retrieveContentDownloadUrl();

        if ( success ) {
            success = downloadContent();

            if (success)
            {
                success = extractContent();
            }

        }

        // Failure includes cancellation during download, so a cancelled task also sends the FAILED
        // broadcast. Either way, both progress values are reset to 0 afterwards.
        if (!success)
        {
        	event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
        	
        	broadcastIntent = new Intent("BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED");
            broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
            context.sendBroadcast(broadcastIntent);
        } else {
            event.setContentStatus(Event.EventContentStatus.ContentOnDevice);
        }

        event.setContentDownloadProgress(0);
        event.setContentExtractionProgress(0);

        return null;
    }


    private boolean retrieveContentDownloadUrl() {

        boolean success = true;

        HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();

        final HttpParams httpParameters = httpClient.getParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);


        // Unlike the update check, this calls event.getUuid() directly, so event must be non-null
        // here and in every later step.
        String url = String.format("%s%s/events/%s/files/android_event_bundle", EventsManager.getInstance().getServerUrl(), "/v1", event.getUuid());

        try
        {
            HttpGet httpgetRequest = new HttpGet();
            httpgetRequest.setURI(new URI(url));

            HttpResponse response = httpClient.execute(httpgetRequest);

            //check response
            if (response != null) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    // read the response body
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            response.getEntity().getContent(), "UTF-8"), 8);
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }

                    // A 200 reply must be a JSON object with a url field. A missing field or bad
                    // JSON throws, and the catch below treats it as a failure.
                    JSONObject responseJSON = new JSONObject(builder.toString());
                    contentDownloadUrl = responseJSON.getString("url");
                } else {
                    errorMessage();
                    success = false;
                }

            } else {

                errorMessage();
                success = false;
            }

        }
        catch (Exception e)   {
            errorMessage();
            e.printStackTrace();
            success = false;
        }

        return success;
    }


    private boolean downloadContent() {

        boolean success = true;
        event.setContentStatus(Event.EventContentStatus.Downloading);
        event.setContentDownloadProgress(0);

    	broadcastIntent = new Intent("BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED");
        broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
        context.sendBroadcast(broadcastIntent);

        // The local file takes the URL's last path segment, so a URL ending in /files/bundle.zip
        // is saved as bundle.zip in the content directory.
        String filename = FilenameUtils.getName(contentDownloadUrl);

        File eventsContentDirectory = new File (MultiEventsApplication.getInstance().getExternalEventContentStoragePath());

        if(!eventsContentDirectory.exists()) {
            // mkdir creates only the last level of the path.
            eventsContentDirectory.mkdir();
        }

        contentDownloadPath = new File(eventsContentDirectory, filename);


        try {
            // Only spaces are escaped before the connection is opened.
            URL url = new URL(contentDownloadUrl.replaceAll(" ", "%20"));
            HttpURLConnection connection = null;
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("User-agent", "Mozilla/4.0");
            connection.connect();
            int lengthOfFile = connection.getContentLength();

            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(contentDownloadPath);
            byte data[] = new byte[1024];
            long total = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Progress is bytes so far over the reported length; 512 of 2048 bytes gives 0.25.
                // One PROGRESS broadcast goes out per read chunk of up to 1024 bytes.
                event.setContentDownloadProgress(((float)total/(float)lengthOfFile));

                broadcastIntent = new Intent("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO");
                broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
                broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", event.getContentDownloadProgress());
                context.sendBroadcast(broadcastIntent);

                output.write(data, 0, count);

                // Cancellation is checked after each chunk is written. The streams are still
                // closed, then the method returns false, with no FINISHED broadcast and no toast.
                if (isCancelled())
                {
                    break;
                }
            }
            output.flush();
            output.close();
            input.close();

            if (isCancelled())
            {
                return false;
            }
            
            broadcastIntent = new Intent("BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED");
            broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
            context.sendBroadcast(broadcastIntent);

        } catch (Exception e) {
            errorMessage();
            e.printStackTrace();
            success = false;
        }

        return success;
    }


    private boolean extractContent() {

        boolean success = true;

        try {
            // Extracts into the directory that holds the downloaded file, which is the event
            // content storage directory.
            PackageManager.getInstance().extractPackageToDirectory(contentDownloadPath, contentDownloadPath.getParentFile(), true);
        } catch (Exception e) {
        	errorMessage();
            // Sets the same status that doInBackground also sets on failure.
            event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
            LoggingUtils.logMessage(LocalizationManager.getString("event_content_download_error"), e);

            success = false;
        }

        return success;
    }



    private void errorMessage()
    {
        // doInBackground runs off the main thread, so the toast is posted to a handler on the main
        // looper and shown there.
        Handler mHandler = new Handler(Looper.getMainLooper());
		
		mHandler.post( new Runnable() {
		    @Override
		    public void run() {
		    	Toast.makeText(context, LocalizationManager.getString("event_content_download_error"), Toast.LENGTH_SHORT).show();
		    }
		});
    }

}
