/*
 * Shows a spinner dialog while DocumentDownloadAsyncTask fetches one file, and offers static entry
 * points that use a cached copy in the event asset directory when one exists. openDocument and
 * downloadMap set the new fragment's fields directly before show, and onCreateDialog starts the
 * task with them. The url, title and file path survive recreation through the saved state, but the
 * listener does not. With a listener the finished file is reported to it; without one it is opened
 * through documentPostAvailabilityAction. Cancelling the dialog or destroying the fragment cancels
 * the task.
 */
package com.meldavo.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.utils.SaveMapBinariesToInternalStorage;
import com.meldavo.utils.Utils;

import java.io.File;

public class DocumentDownloadProgressFragment extends DialogFragment {
        
        private String url;
        private String title;
        private String filePath;
        private OnAssetDownloadListener listener;
        private DocumentDownloadAsyncTask downloadTask;
        private ProgressDialog dialog;
        
        @Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) {
    		setStyle(STYLE_NORMAL, android.R.style.Theme_Light);
    		// The fields are restored only when url is still null, which is the case for an
    		// instance the system recreated rather than one filled in by openDocument or
    		// downloadMap.
    		if (savedInstanceState != null && url == null) {
    		    url = savedInstanceState.getString("url");
    		    title = savedInstanceState.getString("title");
    		    filePath = savedInstanceState.getString("filePath");
    		}
    		
    		dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(false);

            // Registering the fragment as cancel listener routes back presses and outside taps to
            // onCancel, which stops the task.
            dialog.setOnCancelListener(this);
            dialog.setMessage(title);

            // A new task starts on every dialog creation. After recreation the listener field is
            // null, so that task takes the open-in-viewer branch.
            downloadTask = new DocumentDownloadAsyncTask(getActivity(), listener, title, dialog);
            downloadTask.execute(url, filePath);
            
            return dialog;
    	}
 
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("url", url);
            outState.putString("title", title);
            outState.putString("filePath", filePath);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // A recreated dialog starts its own task from the saved fields.
            if (downloadTask != null) {
                downloadTask.cancel(true);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the task does
            // not dismiss the dialog or report a result.
            downloadTask.cancel(true);
        }
        
    	public static void documentPostAvailabilityAction(final FragmentActivity context, String title,
                final String filePath, String mimeTypeInput) {
            try {

                String mimeType = mimeTypeInput;
                File file = new File(filePath);
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                // FLAG_ACTIVITY_NO_HISTORY keeps the viewer activity off the back stack once the
                // user leaves it.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                try{
                    Toast.makeText(context, LocalizationManager.getString("compatible_application_not_found"),
                                            Toast.LENGTH_SHORT).show();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    // When no installed app handles the type, the user is sent to a store listing
                    // for a fixed viewer package; if that also fails the error is only printed.
                    myIntent.setData(Uri.parse("market://details?id=" + "com.adobe.reader"));
                    context.startActivity(myIntent);
                    
                } catch (Exception ee){
                    ee.printStackTrace();
                }
            } catch (Exception e) {
                // Any other failure, such as a null filePath, is shown to the user as a toast with
                // the exception message.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    	
    	public static void downloadMap(final String uuidLocation, final FragmentActivity context,
                String title, final String uri, OnAssetDownloadListener list) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri).toLowerCase();
            String fileName = uri;
            fileName = fileName.replace("?", "");
            fileName = fileName.replace(":", "");
            fileName = fileName.replace("%", "");
            fileName = fileName + "." + extension.toLowerCase();
            
            File file = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath()
                    + "/" + fileName);

            if (file.exists() && file.length() > 0) {
                // A non-empty cached file is reported at once on the caller's thread, with no
                // dialog.
                list.onAssetDownloaded(uri, fileName, file.getAbsolutePath());
            } else {
                boolean mapDownloaded = false;
                try{
                    // Tries the bulk map download for the location, choosing images or PDFs by
                    // Utils.showMapsImages. Any exception leaves mapDownloaded false.
                    if(Utils.showMapsImages()){
                        mapDownloaded = SaveMapBinariesToInternalStorage.downloadMapImageBinaries(context, uuidLocation);
                    }else{
                        mapDownloaded = SaveMapBinariesToInternalStorage.downloadMapPdfBinaries(context, uuidLocation);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(mapDownloaded){
                    // On success the method calls itself, so the cache check runs again against
                    // the freshly stored files.
                    DocumentDownloadProgressFragment.downloadMap(uuidLocation, context, title, uri, list);
                }else{
                    DocumentDownloadProgressFragment download = new DocumentDownloadProgressFragment();
                    download.filePath = fileName;
                    download.url = uri;
                    download.title = title;
                    download.listener = list;
                    try{
                        // show commits a fragment transaction, which throws if the activity state
                        // is already saved; the exception is printed and no download starts.
                        download.show(context.getSupportFragmentManager(), "documentDownload");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    	
    	public static void openDocument(FragmentActivity context, String title,
                String url, String fileName, String mimeType) {
            // Colons are stripped here the same way the task strips them, so this existence check
            // looks at the path the task would write to.
            File file = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath()
                    + "/" + fileName.replaceAll(":", ""));

            if (file.exists()) {
                documentPostAvailabilityAction(context, title, file.getAbsolutePath(), mimeType);
            } else {
                DocumentDownloadProgressFragment download = new DocumentDownloadProgressFragment();
                // The unstripped name is passed on because the task removes the colons itself. No
                // listener is set, so a finished download is opened in a viewer.
                download.filePath = fileName;
                download.url = url;
                download.title = title;
                try{
                    download.show(context.getSupportFragmentManager(), "documentDownload");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * Called on the UI thread, either from the task's onPostExecute or synchronously from
         * downloadMap when the file is already cached.
         */
        public interface OnAssetDownloadListener{
            public void onAssetDownloaded(String url, String fileName, String localPath);
        }
}
