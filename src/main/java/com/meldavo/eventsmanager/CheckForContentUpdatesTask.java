/*
 * Asks the server which event content packages have newer versions and, when allowed, starts a
 * download task for each one. doInBackground first runs performCheckForUpdatesRequest, which posts
 * the event's current package keys and versions from getCheckForUpdatesRequestContent and stores
 * the parsed JSON array in responseJSON. handleCheckForUpdatesResponse then reads that field, so
 * the two steps must run in this order. The caller's packageUpdatesInProgress table is handed to
 * every DownloadAndExtractPackageUpdateTask started here, and it decides whether a package
 * download is skipped or restarted. Outcomes reach the rest of the app as EventsManager
 * broadcasts.
 */
package com.meldavo.eventsmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.service.HttpsNetworkManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the new Integer(...) call used when building the request body.
 */
@SuppressLint("UseValueOf")
public class CheckForContentUpdatesTask extends AsyncTask<Void, Void, Void> {

    Context mContext;
    Event event;
    boolean updateRequestedByUser;
    boolean automaticallyDownload;
    /**
     * Holds the server's answer between the two background steps. Null means the request failed or
     * has not run, and handleCheckForUpdatesResponse then does nothing.
     */
    JSONArray responseJSON = null;
    /**
     * The constructor replaces this initial empty table with the caller's table, so updates are
     * tracked in the caller's table, keyed by package name.
     */
    Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress = new Hashtable<String, PackageUpdateInfo>();
    
    public CheckForContentUpdatesTask(Context c, boolean automaticallyDownload, Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress, Event e, boolean updateRequestedByUser)
    {
        this.automaticallyDownload = automaticallyDownload;
        this.mContext     = c;
        this.packageUpdatesInProgress = packageUpdatesInProgress;
        this.event = e;
        this.updateRequestedByUser = updateRequestedByUser;
    }

    @Override
    protected Void doInBackground(Void... params) {
        
    	// The request must finish before handling, because the handler reads only the responseJSON
    	// set here.
    	performCheckForUpdatesRequest();
        
        handleCheckForUpdatesResponse();

        return null;
    }
    
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
    
    private void performCheckForUpdatesRequest()
    {
        JSONObject jsonRequestString = getCheckForUpdatesRequestContent();

        LoggingUtils.logMessage(String.format("UPDATES LOG: Checking for package updates using JSON string: %s", jsonRequestString.toString()) + " (The app did not crash.)", null);

        // With no event the UUID stays empty, which gives a URL of the form
        // server/v1/events//files/check_status and a request body of {}.
        String eventUUID = "";
        
        if (event != null)
        {
            eventUUID = event.getUuid();
        }
        
        HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();

        final HttpParams httpParameters = httpClient.getParams();

        // Only the connection timeout is set here, to 10 seconds; reads use whatever the client's
        // params already hold.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        

        String url = String.format("%s%s/events/%s/files/check_status", EventsManager.getInstance().getServerUrl(), "/v1", eventUUID);

        try
        {
            HttpPost httpPostRequest = new HttpPost(url);
            StringEntity stringEntity = new StringEntity(jsonRequestString.toString());
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPostRequest.setEntity(stringEntity);

            HttpResponse response = httpClient.execute(httpPostRequest);

            //check response
            if (response != null) {
                // A status other than 200, a null response, or any exception below ends in
                // errorMessage, which clears responseJSON. Exceptions include a body that is not a
                // JSON array.
                if (response.getStatusLine().getStatusCode() == 200) {
                    // read the response body
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            response.getEntity().getContent(), "UTF-8"), 8);
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                    
                    // The body must be a JSON array of objects, each with key, version and url, as
                    // handleCheckForUpdatesResponse reads them.
                    responseJSON = new JSONArray(builder.toString());

                    LoggingUtils.logMessage(String.format("UPDATES LOG: Received response JSON string: %s", responseJSON.toString()), null);
                } else {
                	errorMessage();
                }    
            } else {
                errorMessage();
            }
            
        }
        catch (Exception e)   {
        	errorMessage();
            e.printStackTrace();
        }
    }
    
    /**
     * Broadcasts the failure and resets responseJSON to null, so the handling step returns without
     * acting.
     */
    private void errorMessage()
    {
        EventsManager.getInstance().sendEventPackagesUpdateErrorBroadcast();
		responseJSON = null;
	}


    private void handleCheckForUpdatesResponse()
    {    	
        if (responseJSON == null) {
            return;
        }
        
        // There are three outcomes. An empty array reports no updates, and only when the user
        // asked for the check. A non-empty array without automatic download only announces that
        // the check was done. Otherwise each entry starts a download.
        if (responseJSON.length() == 0)
        {
            // No updates available
            LoggingUtils.logMessage("UPDATES LOG: No updates found" + " (The app did not crash.)", null);
            
            if (updateRequestedByUser)
                EventsManager.getInstance().sendEventPackagesNoUpdatesFoundBroadcast();
        } else if (!automaticallyDownload) {

            EventsManager.getInstance().sendEventUpdateCheckedBroadcast();

        } else {
            try
            {
                LoggingUtils.logMessage(String.format("UPDATES LOG: %d package updates found.", responseJSON.length()), null);

                // A JSONException on any entry stops the loop, but downloads already started for
                // earlier entries keep running.
                for(int i = 0; i < responseJSON.length(); i++)
                {
                    JSONObject packageUpdateInfo = responseJSON.getJSONObject(i);
                    
                    String packageName = packageUpdateInfo.getString("key");
                    Integer packageNewVersion = packageUpdateInfo.getInt("version");
                    String packageDownloadUrl = packageUpdateInfo.getString("url");
					
					LoggingUtils.logMessage(String.format("UPDATES LOG: Attempting to start an update for package '%s' (version: %d)", packageName, packageNewVersion), null);

                    // Keys that are empty, contain a path separator, or equal . or .. are skipped.
                    // For example, foo/bar gives getName bar, which differs, so it is rejected.
                    if (!isSinglePathSegment(packageName))
                    {
                        LoggingUtils.logMessage(String.format("UPDATES LOG: Package name '%s' is not a valid package name. Skipping update.", packageName), null);
                        continue;
                    }

                    if (packageUpdatesInProgress.containsKey(packageName))
                    {
                        LoggingUtils.logMessage(String.format("UPDATES LOG: An update for package '%s' is already in progress.", packageName), null);

                        int versionOfPackageUpdateInProgress = packageUpdatesInProgress.get(packageName).packageVersion;

                        // Only a strictly higher version replaces the running download. With
                        // version 3 in progress, a new 4 cancels and restarts it, while a new 3 or
                        // 2 is left to finish.
                        if (packageNewVersion > versionOfPackageUpdateInProgress) {
                            LoggingUtils.logMessage(String.format("UPDATES LOG: The new package update for package '%s' has a greater version (%d) than the package update in progress (%d). Cancelling the package update in progress (in order to start the new one).",
                                                                   packageName, packageNewVersion, versionOfPackageUpdateInProgress),
                                                                   null);

                            // The old task is cancelled and its entry removed before falling
                            // through, so the code below starts the new version and puts a fresh
                            // entry.
                            packageUpdatesInProgress.get(packageName).downloadAndExtractPackageUpdateTask.cancel(true);
                            packageUpdatesInProgress.remove(packageName);

                        } else {
                            LoggingUtils.logMessage(String.format("UPDATES LOG: The new package update for package '%s' has a same version (%d) with the package update in progress (%d). Letting the package update in progress to complete execution.", packageName, packageNewVersion, versionOfPackageUpdateInProgress), null);
                            continue;
                        }
                    }


                    LoggingUtils.logMessage(String.format("UPDATES LOG: Package '%s' update started.", packageName), null);


                    DownloadAndExtractPackageUpdateTask mDownloadAndExtractPackageUpdateTask = new DownloadAndExtractPackageUpdateTask(event, packageUpdatesInProgress);
                    // The task gets the same shared table and runs asynchronously. The entry is
                    // put after execute and records the version and task that later checks compare
                    // against and cancel.
                    mDownloadAndExtractPackageUpdateTask.execute(packageName, packageNewVersion, packageDownloadUrl);

                    packageUpdatesInProgress.put(packageName, new PackageUpdateInfo(packageNewVersion, mDownloadAndExtractPackageUpdateTask));
                }
            }
            catch (JSONException e)
            {
                String errorMessage = "UPDATES LOG: Invalid server response JSON";
                LoggingUtils.logMessage(errorMessage, e);
            }
        }
    }
    
    
    /**
     * Returns true only when name is non-empty, has no directory part by FilenameUtils.getName
     * (which splits on both forward and back slashes), and is not a current- or parent-directory
     * reference.
     */
    private static boolean isSinglePathSegment(String name)
    {
        return name.length() > 0
                && name.equals(FilenameUtils.getName(name))
                && !name.equals(".")
                && !name.equals("..");
    }


    /**
     * Builds an object whose event_file_info array holds one {key, version} entry per
     * configuration. Versions are sent as strings, so version 7 becomes "7". With no event, or if
     * a put throws, the object is returned without event_file_info.
     */
    private JSONObject getCheckForUpdatesRequestContent()
    {
        JSONObject jsonRequestContent = new JSONObject();
        JSONArray eventFilesInfoJSONArray  = new JSONArray();
        
        try
        {
            if ( event != null )
            {
                Iterable<EventConfiguration> eventConfigurations = event.getEventConfigurations();

                for( EventConfiguration configuration : eventConfigurations ) {

                    JSONObject fileInfo = new JSONObject();
                    
                    fileInfo.put("key", configuration.packageName);
                    fileInfo.put("version", new Integer(configuration.version).toString());
                    
                    eventFilesInfoJSONArray.put(fileInfo);
                }
                
                jsonRequestContent.put("event_file_info", eventFilesInfoJSONArray);
            }
        }
        catch (JSONException e)
        {
            String errorMessage = "UPDATES LOG: Check for Updates Request Content error" + " (The app did not crash.)";
            LoggingUtils.logMessage(errorMessage, e);
        }
        
        return jsonRequestContent;

    }

}
