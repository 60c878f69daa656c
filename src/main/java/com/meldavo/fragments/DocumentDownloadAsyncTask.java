/*
 * Downloads one remote file into the event asset directory on a background thread, then either
 * reports it to a listener or opens it in a viewer. The caller passes the URL and a relative file
 * path to execute. Colons are removed from the path, and the resolved target must lie inside the
 * asset directory before any bytes are fetched. On the UI thread onPostExecute first dismisses the
 * supplied progress dialog; a null result or an empty file on the listener path leads to a
 * localized error toast.
 */
package com.meldavo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

class DocumentDownloadAsyncTask extends AsyncTask<String, Long, String> {

    Context                                        context;
    private DocumentDownloadProgressFragment.OnAssetDownloadListener listener;
    private String                                 title;
    private ProgressDialog                         dialog;
    private String                                 url;
    private String                                 filePath;

    public DocumentDownloadAsyncTask(Context context, DocumentDownloadProgressFragment.OnAssetDownloadListener list,
            String title, ProgressDialog dialog) {
        super();
        this.context = context;
        this.listener = list;
        this.title = title;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Expects exactly the URL at index 0 and the relative path at index 1; passing fewer
        // arguments throws ArrayIndexOutOfBoundsException.
        url = params[0];
        filePath = params[1];
        // The field itself is overwritten, so onPostExecute and the listener see the stripped
        // path; for example "C:docs/a.pdf" becomes "Cdocs/a.pdf".
        filePath = filePath.replaceAll(":", "");

        File dir = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath());

        File outputFile = new File(dir, filePath);

        try {
            // A null return skips the download and ends in the error toast on the UI thread.
            if (!isWithinDirectory(dir, outputFile)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // A null array means the fetch failed. An empty array is still written as an empty file,
        // which the listener branch later rejects by its length check.
        byte[] assetBinary = Utils.getAssetBinaryFromUrl(url);

        if (assetBinary == null) {
            return null;
        }
        try {
            FileUtils.writeByteArrayToFile(outputFile, assetBinary);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return outputFile.getAbsolutePath();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The appended
     * separator keeps a sibling such as "/assets2/x" from matching a base of "/assets".
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onPostExecute(String result) {
        dialog.dismiss();
        if ((result != null && result.equals(""))) {
            // nothing happen.
        } else if (result != null) {
            if (listener != null) {
                // Rebuilds the file from the stripped filePath field, so it points to the same
                // file that doInBackground wrote.
                File dir = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath());
                File outputFile = new File(dir, filePath);
                if (outputFile.exists() && outputFile.length() > 0) {
                    // The listener receives the original URL, the colon-free relative path and the
                    // absolute local path.
                    listener.onAssetDownloaded(url, filePath, outputFile.getAbsolutePath());
                } else {
                    if (context != null) {
                        Toast.makeText(context, LocalizationManager.getString("error_occured"),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // The MIME type is derived from the URL's extension, lowercased, so "/doc.PDF"
                // gives "pdf" and then "application/pdf". An unknown extension yields null.
                final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase());

                // The context must be a FragmentActivity, otherwise this cast throws.
                DocumentDownloadProgressFragment.documentPostAvailabilityAction((FragmentActivity) context, title,
                        result, mimeType);
            }
        } else {
            if (context != null) {
                Toast.makeText(context, LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
