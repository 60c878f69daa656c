/*
 * Copies map files stored as database blobs onto disk under the external event assets storage
 * path. As an AsyncTask, doInBackground uses Utils.showMapsImages() to choose image or PDF copies
 * and passes a null uuid, so each location row with a stored binary is written. The two static
 * copy methods can also be called directly with one location uuid. Both hand each url/blob pair to
 * writeBinaryToFile, which derives a file name from the url and passes it to writeBinaryDataToFile
 * for the directory check and the write.
 */
package com.meldavo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Async task that saves map binaries from the database to the event assets storage.
 */
public class SaveMapBinariesToInternalStorage extends AsyncTask<Void, Void, Long> {

    /**
     * Kept from construction for the database queries run in doInBackground on the worker thread.
     */
    Context context;

    public SaveMapBinariesToInternalStorage(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Long doInBackground(Void... params) {

        if (Utils.showMapsImages()) {
            downloadMapImageBinaries(context, null);
        } else {
            downloadMapPdfBinaries(context, null);
        }

        // The result is null; onPostExecute only prints a message and does not read it.
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        System.out.println("Save map binaries to disk: Finished!");
    }


    //#region Map Image Binaries

    /**
     * Saves the map image binaries stored in the database to disk.
     */
    public static boolean downloadMapImageBinaries(Context context, String locationUuid) {
        Cursor locationImageCursor = null;
        String locationPngFullUrl;
        byte[] locationPngBinary;
        // Starts true and turns false only when the single-location item is null, the cursor is
        // null or an exception is thrown. A file write error is caught inside writeBinaryToFile
        // and leaves it true.
        boolean mapsImagesDownloaded = true;

        try {
            String[] projection = new String[]{EntityColumns.MEG_BB10_IMAGE_FULL_URL, EntityColumns.MEG_BB10_IMAGE_FULL_URL_BINARY};
            String whereClause = EntityColumns.MEG_BB10_IMAGE_FULL_URL_BINARY + " not null";

            // With a uuid, the filter is narrowed to that location, escaped with sqlEscapeString,
            // and read as one ContentValues item; without one, every matching row is read through
            // a cursor.
            if (locationUuid != null) {
                whereClause += " and " + EntityColumns.UUID + " = " + DatabaseUtils.sqlEscapeString(locationUuid);

                ContentValues item = DBQueriesProvider.getLocationQuery(context, projection, whereClause, null).toContentValues(context);
                if (item != null) {
                    locationPngFullUrl = item.getAsString(EntityColumns.MEG_BB10_IMAGE_FULL_URL);
                    locationPngBinary = item.getAsByteArray(EntityColumns.MEG_BB10_IMAGE_FULL_URL_BINARY);

                    writeBinaryToFile(locationPngBinary, locationPngFullUrl);
                } else {
                    mapsImagesDownloaded = false;
                }
            } else {
                locationImageCursor = DBQueriesProvider.getLocationQuery(context, projection, whereClause, null).toCursor(context);
                if (locationImageCursor != null) {
                    while (locationImageCursor.moveToNext()) {
                        // Column indexes follow the projection order: 0 is the url, 1 the blob.
                        locationPngFullUrl = locationImageCursor.getString(0);
                        locationPngBinary = locationImageCursor.getBlob(1);

                        writeBinaryToFile(locationPngBinary, locationPngFullUrl);
                    }
                    locationImageCursor.close();
                } else {
                    mapsImagesDownloaded = false;
                }
            }

        } catch (Exception ex) {
            // The cursor is closed here as well because an exception inside the loop skips the
            // close after it.
            if (locationImageCursor != null) {
                locationImageCursor.close();
            }
            ex.printStackTrace();
            mapsImagesDownloaded = false;
        }

        return mapsImagesDownloaded;
    }
    //#endregion

    //#region Map PDF Binaries

    /**
     * Saves the map PDF binaries stored in the database to disk.
     */
    public static boolean downloadMapPdfBinaries(Context context, String locationUuid) {
        Cursor locationPdfCursor = null;
        String locationPdfFullUrl;
        byte[] locationPdfBinary;
        // Same flow and result rules as downloadMapImageBinaries, reading the original map url and
        // binary columns instead of the image ones.
        boolean mapsOriginalDownloaded = true;

        try {
            String[] projection = new String[]{EntityColumns.MAP_ORIGINAL_FULL_URL, EntityColumns.MAP_ORIGINAL_FULL_URL_BINARY};
            String whereClause = EntityColumns.MAP_ORIGINAL_FULL_URL_BINARY + " not null";

            if (locationUuid != null) {
                whereClause += " and " + EntityColumns.UUID + " = " + DatabaseUtils.sqlEscapeString(locationUuid);

                ContentValues item = DBQueriesProvider.getLocationQuery(context, projection, whereClause, null).toContentValues(context);
                if (item != null) {
                    locationPdfFullUrl = item.getAsString(EntityColumns.MAP_ORIGINAL_FULL_URL);
                    locationPdfBinary = item.getAsByteArray(EntityColumns.MAP_ORIGINAL_FULL_URL_BINARY);

                    writeBinaryToFile(locationPdfBinary, locationPdfFullUrl);
                } else {
                    mapsOriginalDownloaded = false;
                }
            } else {
                locationPdfCursor = DBQueriesProvider.getLocationQuery(context, projection, whereClause, null).toCursor(context);
                if (locationPdfCursor != null) {
                    while (locationPdfCursor.moveToNext()) {
                        locationPdfFullUrl = locationPdfCursor.getString(0);
                        locationPdfBinary = locationPdfCursor.getBlob(1);

                        writeBinaryToFile(locationPdfBinary, locationPdfFullUrl);
                    }
                    locationPdfCursor.close();
                } else {
                    mapsOriginalDownloaded = false;
                }
            }

        } catch (Exception ex) {
            if (locationPdfCursor != null) {
                locationPdfCursor.close();
            }
            ex.printStackTrace();
            mapsOriginalDownloaded = false;
        }

        return mapsOriginalDownloaded;
    }
    //#endregion

    /**
     * Writes the binary to a file named after its url.
     */
    private static void writeBinaryToFile(byte[] binary, String fullUrl) {
        if (!TextUtils.isEmpty(fullUrl) && binary != null) {
            String filename;
            String fileExtension;

            fileExtension = MimeTypeMap.getFileExtensionFromUrl(fullUrl).toLowerCase();
            filename = fullUrl.replace("?", "").replace(":", "").replace("%", "") + "." + fileExtension.toLowerCase();

            // An IOException, including a path rejected by writeBinaryDataToFile, is only printed
            // here and not passed to the caller.
            try {
                writeBinaryDataToFile(binary, filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeBinaryDataToFile(byte[] binary, String fileFullUrl) throws IOException {
        String externalGuideDirectory = MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath();
        File parentDir = new File(externalGuideDirectory);
        File downloadFile = new File(parentDir, fileFullUrl);

        // Both paths are canonicalized, so ".." segments and links are resolved before the prefix
        // test. The trailing separator keeps a sibling such as "/assets2/x" from passing as inside
        // "/assets".
        String parentPath = parentDir.getCanonicalPath();
        if (!parentPath.endsWith(File.separator)) {
            parentPath = parentPath + File.separator;
        }
        if (!downloadFile.getCanonicalPath().startsWith(parentPath)) {
            throw new IOException("File is outside of the event assets directory: " + fileFullUrl);
        }

        // A missing file gets its directories created; an existing empty one is written over
        if (!downloadFile.exists() || downloadFile.length() == 0) {
            downloadFile.getParentFile().mkdirs();

            if (downloadFile.isDirectory()) {
                downloadFile.createNewFile();
            }
        }

        //Write the content to the file
        FileOutputStream fos = new FileOutputStream(downloadFile.getAbsolutePath());
        fos.write(binary);
        fos.close();
    }
}
