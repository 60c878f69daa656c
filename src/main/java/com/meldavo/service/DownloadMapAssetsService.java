/*
 * Collects every non-empty map URL from the location query and downloads each one into the
 * external event assets folder, skipping files already on disk. The base service calls runRequest
 * on its worker thread. The cursor is fully read and closed before any network work starts. Each
 * URL becomes a relative file name by stripping a few characters and appending its lowercase
 * extension, and a canonical-path check keeps the target inside the assets folder.
 */
package com.meldavo.service;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.MimeTypeMap;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class DownloadMapAssetsService extends NetworkRequestService {

    @Override
    public boolean runRequest(Intent intent) {

        String[] cols = new String[]{EntityColumns.MAP_ORIGINAL_FULL_URL};
        // Only rows whose URL has non-zero length are returned, so empty strings never reach
        // downloadDocument.
        String selection = "length(" + EntityColumns.MAP_ORIGINAL_FULL_URL + ")>0";
        Cursor cursor = DBQueriesProvider.getLocationQuery(this,
                cols, selection, null).toCursor(this);
        Vector<String> assetUrls = new Vector<String>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                assetUrls.add(cursor.getString(0));
            }

            cursor.close();
        }

        for (String url : assetUrls) {
            downloadDocument(url);
        }

        return false;
    }

    private void downloadDocument(String url) {
        String filePath = url;
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase();
        filePath = filePath.replace("%", "");
        filePath = filePath.replace("?", "");
        filePath = filePath.replace(":", "");
        filePath += "." + extension.toLowerCase();

        String assetsFolderPath = MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/";
        File fileToSave = new File(assetsFolderPath + filePath);
        // When the resolved path falls outside the assets folder, for example through ".."
        // segments, nothing is downloaded.
        if (!isInsideFolder(new File(assetsFolderPath), fileToSave)) {
            return;
        }
        // Files already on disk are never refreshed; a null download writes nothing, and a write
        // failure is only logged.
        if (!fileToSave.exists()) {
            byte[] data = Utils.getAssetBinaryFromUrl(url);
            if (data != null) {
                try {
                    FileUtils.writeByteArrayToFile(fileToSave, data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both paths are canonicalised and a separator is appended to the folder, so "/assets2/x" does
     * not count as inside "/assets"; any IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

}
