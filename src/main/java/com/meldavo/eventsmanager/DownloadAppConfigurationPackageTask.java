/*
 * Checks the server for a newer app configuration package and, when one is found, downloads it to
 * external storage. It reports the outcome through broadcasts. doInBackground sends a STARTED
 * broadcast, then calls checkForUpdatedAppConfigurationPackage, which compares the server's
 * version with the local one and stores the download URL in a field. Only when that check succeeds
 * and finds a newer version does downloadAppConfigurationPackage read that URL and stream the file
 * to disk. Each run ends with either a FINISHED or a FAILED broadcast, carrying the flags that
 * were passed in as parameters.
 */
package com.meldavo.eventsmanager;

import android.content.Context;
import android.content.Intent;

import com.artifex.mupdf.AsyncTask;
import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.service.HttpsNetworkManager;
import com.meldavo.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class DownloadAppConfigurationPackageTask extends AsyncTask<Object, Void, Void> {

    /**
     * Used to send the broadcasts and to look up the API key.
     */
    Context context;
    /**
     * Filled by the update check only when the server reports a newer version; the download step
     * reads it.
     */
    String packageDownloadUrl = null;
    File packageDownloadPath = null;
    /**
     * Set to true only when the server's version is greater than the local one; it stays false on
     * a 404 or on an equal or lower version.
     */
    boolean updatedAppConfigurationPackageExists = false;
    boolean configurationUpdateRequestedByUser = false;
    boolean configurationUpdateRequestedAfterFailedExtraction = false;
    private Intent broadcastIntent;

    public DownloadAppConfigurationPackageTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Callers must pass two Boolean values in this order: whether the user asked for the
        // update, then whether it follows a failed extraction. A missing or non-Boolean value
        // throws here.
        configurationUpdateRequestedByUser = (Boolean) params[0];
        configurationUpdateRequestedAfterFailedExtraction = (Boolean) params[1];

        broadcastIntent = new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED");
        broadcastIntent.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", configurationUpdateRequestedByUser);
        context.sendBroadcast(broadcastIntent);

        // A successful check that finds no newer version skips the download and still ends in the
        // FINISHED broadcast, with the update-exists extra set to false.
        boolean success = checkForUpdatedAppConfigurationPackage();

        if (success && updatedAppConfigurationPackageExists)
            success = downloadAppConfigurationPackage();

        if (success) {
            // The FINISHED broadcast carries the extraction-fail flag but not the user flag, while
            // FAILED carries both.
            broadcastIntent = new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED");
            broadcastIntent.putExtra("BROADCAST_PARAM_ACTION_UPDATE_EXISTS", updatedAppConfigurationPackageExists);
            broadcastIntent.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", configurationUpdateRequestedAfterFailedExtraction);
            context.sendBroadcast(broadcastIntent);
        } else {
            broadcastIntent = new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED");
            broadcastIntent.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", configurationUpdateRequestedByUser);
            broadcastIntent.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", configurationUpdateRequestedAfterFailedExtraction);
            context.sendBroadcast(broadcastIntent);
        }

        return null;
    }

    private boolean checkForUpdatedAppConfigurationPackage() {
        // Holds whether the check completed, not whether an update exists. It stays true on a 200
        // and on a 404, and turns false on any other status, a null response or any exception.
        boolean updatedPackageExists = true;

        HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
        // Gives up on opening the connection after 10000 ms.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);


        String applicationApiKey = ApplicationManager.getInstance(context).getApiKey();
        // The path is the server URL followed by /v1/apps/, the API key and
        // /files/android_app_config.
        String urlString = String.format("%s%s/apps/%s/files/android_app_config", EventsManager.getInstance().getServerUrl(), "/v1", applicationApiKey);

        HttpGet request = null;
        try {
            request = new HttpGet();
            request.setURI(new URI(urlString));
            HttpResponse response = client.execute(request);

            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                String line = null;
                // The reader's buffer is 8 characters; each line is joined back with a newline so
                // the whole body can be parsed as one JSON object.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                JSONObject responseJSON = new JSONObject(sb.toString());
                // A body without an integer "version" field throws, and the check fails through
                // the catch below.
                int newAppConfigurationVersion = responseJSON.getInt("version");

                // For example, server version 5 against local version 4 marks an update and takes
                // its "url". A server version of 4 leaves the flags untouched, and the check still
                // succeeds.
                if (newAppConfigurationVersion > EventsManager.getInstance().getAppConfigurationVersion()) {
                    updatedAppConfigurationPackageExists = true;
                    packageDownloadUrl = responseJSON.getString("url");
                }
            } else if (!(response != null && response.getStatusLine().getStatusCode() == 404))
                updatedPackageExists = false;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including network errors and malformed JSON, makes the caller send the
            // FAILED broadcast.
            updatedPackageExists = false;
        }

        return updatedPackageExists;
    }

    /**
     * Saves the package under the external app config directory, under the file name the install
     * extracts.
     */
    private boolean downloadAppConfigurationPackage() {
        boolean downloadResult = true;

        File appConfigDirectory = new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath());
        packageDownloadPath = new File(appConfigDirectory, EventsManagerConstants.APP_CONFIGURATION_PACKAGE_FILENAME);

        try {
            // An earlier file at this path is deleted first so the new download starts from an
            // empty file.
            if (packageDownloadPath.exists())
                FileUtils.deleteRecursive(packageDownloadPath);

            // Only spaces are escaped: a URL ending in "new config.zip" becomes
            // "new%20config.zip", and other reserved characters pass through unchanged.
            URL url = new URL(packageDownloadUrl.replaceAll(" ", "%20"));
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            if (httpURLConnection instanceof HttpsURLConnection)
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

            httpURLConnection.setRequestProperty("User-agent", "Mozilla/4.0");
            httpURLConnection.connect();

            InputStream input = httpURLConnection.getInputStream();

            OutputStream output = new FileOutputStream(packageDownloadPath);
            // Copies in chunks of up to 1024 bytes; read returns -1 only at the end of the stream.
            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                // On cancel the loop stops, the streams are still closed, the partial file is
                // removed and the method returns false.
                if (isCancelled()) {
                    downloadResult = false;
                    break;
                }
            }

            output.flush();
            output.close();
            input.close();
            if (!downloadResult)
                FileUtils.deleteRecursive(packageDownloadPath);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from connecting, reading or writing reports the download as failed.
            downloadResult = false;
        }

        return downloadResult;
    }
}
