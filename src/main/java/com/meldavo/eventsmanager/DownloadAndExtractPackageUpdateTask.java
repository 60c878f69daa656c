/*
 * Downloads one package update archive over HTTP on a background thread and extracts it into the
 * directory that holds the download. It then either applies the update through the event or, for
 * the "android_data" package, only broadcasts that it is ready to install. Each step runs only if
 * the previous one succeeded, and a failed download or extraction deletes the package's update
 * directory. On completion the task removes its package from the in-progress table it shares with
 * other tasks. When that table becomes empty, the finishing task sends a finished or error
 * broadcast and clears the event's failure flag.
 */
package com.meldavo.eventsmanager;

import android.os.AsyncTask;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.apache.commons.io.FilenameUtils;

public class DownloadAndExtractPackageUpdateTask extends AsyncTask<Object, Void, Boolean> {
    
    Event event;
    String packageName;
    File packageUpdateDownloadPath;
    String packageUrl;
    /**
     * The constructor replaces this default with the caller's table, so every task of one update
     * round sees the same entries; its emptiness decides which task reports the overall outcome.
     */
    Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress = new Hashtable<String, PackageUpdateInfo>(); 

    public DownloadAndExtractPackageUpdateTask(Event e, Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress) {
        event   = e;
        this.packageUpdatesInProgress = packageUpdatesInProgress;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean success = true;

        // The package name is read from index 0 and the download URL from index 2 of the execute
        // arguments.
        packageName = (String)params[0];
        packageUrl = (String)params[2];

        if (event == null)
        {
            success = false;
        }
        
        if (success)
        {
            success = downloadPackageUpdate();
        }
        
        if (success)
        {
            success = extractPackageUpdate();
        }
        
        if (success)
        {
        	// "android_data" is not applied here; only a ready-to-install broadcast with the event
        	// identifier is sent for it.
        	if (!packageName.equals("android_data"))
        	{
        		event.applyDownloadedUpdateForPackage(packageName);
        		event.deleteTmpAndUpdatePackageFiles(packageName);
        	}
        	else
        	{
        		EventsManager.getInstance().sendEventPackageUpdateReadyToInstallBroadcast(event.getIdentifier(),packageName);
        	}
        }
        

        return success;
    }
    
    @Override
    protected void onPostExecute(Boolean success)
    {
        super.onPostExecute(success);
        
        // Removal must happen before the size check below, or the last task to finish would never
        // see an empty table.
        if (packageUpdatesInProgress.containsKey(packageName)) {
            packageUpdatesInProgress.remove(packageName); 
        }
        
        // The flag lives on the event, so an earlier failed package still yields the error
        // broadcast even when the last task itself succeeds.
        if (!success && event != null)
        {
            event.packageUpdateFailed = true;
        }

        if (packageUpdatesInProgress.size() == 0)
        {
            if (success && !event.packageUpdateFailed)
            {
                EventsManager.getInstance().sendEventPackagesUpdateFinishedBroadcast();
            }
            else
            {
                EventsManager.getInstance().sendEventPackagesUpdateErrorBroadcast();
            }
            if (event != null)
            {
                // Resetting the flag lets the next update round start without the old failure.
                event.packageUpdateFailed = false;
            }
        }
        
        LoggingUtils.logMessage(String.format("UPDATES LOG: Package '%s' update finished successfully ? ( %s ).", packageName, success), null);
    }
    
    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        
        LoggingUtils.logMessage(String.format("UPDATES LOG: Package '%s' update cancelled.", packageName), null);
    }

    
    private boolean downloadPackageUpdate()
    {
        String filename = FilenameUtils.getName(packageUrl);


        // The file keeps the URL's last path segment as its name, so a URL ending in "/pkg.zip"
        // saves to "pkg.zip" inside this package's update directory.
        File packageUpdateDownloadDirectory = PackageManager.getInstance().createSubpackageUpdateDirectory(event.getIdentifier(), packageName);

        packageUpdateDownloadPath = new File(packageUpdateDownloadDirectory, filename);


        try {
            // Spaces are percent-encoded because URL does not encode them itself.
            URL url = new URL(packageUrl.replaceAll(" ", "%20"));
            HttpURLConnection connection = null;
            connection = (HttpURLConnection) url.openConnection();
            
            connection.setRequestProperty("User-agent","Mozilla/4.0");

            connection.connect();
  
            InputStream is = connection.getInputStream();
            
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(packageUpdateDownloadPath));

            // 1 KB read buffer
            byte[] buffer = new byte[1024];
            int length;

            // Cancellation is checked after each written chunk, leaving a partial file that the
            // check after closing turns into a failure result.
            while((length = is.read(buffer))>0){
                dos.write(buffer,0, length);
                if (isCancelled())
                {
                    break;
                }
            }
            dos.flush();
            dos.close();
            is.close();
            
            if (isCancelled())
            {
                return false;
            }

        } catch (Exception e) {
            String errorMessage = String.format("UPDATES LOG: Package '%s' download failed!", packageName);
            LoggingUtils.logMessage(errorMessage, e);
            
            // The whole parent directory is removed, not just the downloaded file.
            if (packageUpdateDownloadPath.getParentFile().exists())
            {
                FileUtils.deleteRecursive(packageUpdateDownloadPath.getParentFile());
            }
            
            return false;
        }

        LoggingUtils.logMessage(String.format("UPDATES LOG: Package '%s' downloaded.", packageName), null);
        return true;
    }


    private boolean extractPackageUpdate() {

        boolean success = true;

        try {
            // The archive is unpacked into its own directory, next to the downloaded file.
            PackageManager.getInstance().extractPackageToDirectory(packageUpdateDownloadPath, packageUpdateDownloadPath.getParentFile(), false);
        } catch (Exception e) {
            String errorMessage = String.format("UPDATES LOG: Package '%s' extraction failed!", packageName);
            LoggingUtils.logMessage(errorMessage, e);
            
            if (packageUpdateDownloadPath.getParentFile().exists())
            {
                FileUtils.deleteRecursive(packageUpdateDownloadPath.getParentFile());
            }
            
            return false;
        }

        LoggingUtils.logMessage(String.format("UPDATES LOG: Package '%s' extracted.", packageName), null);
        return success;
    }

}
