/*
 * Resolves an image URL to a file in the app's private "images" directory and returns the decoded
 * bitmap when a non-empty copy is already there. Otherwise it downloads the image. downloadBitmap
 * fetches over Wi-Fi or mobile data and decodes the file. It reports through the optional Handler:
 * LOADING_IMAGE_SUCCESS carries the bitmap in obj, the caller's id in arg1 and the URL under
 * "url", while LOADING_IMAGE_ERROR is sent after the file is removed. When isInThread is set,
 * loadImage starts the download on a new thread and returns null, so only the Handler sees the
 * result.
 */
package com.meldavo.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.meldavo.utils.FileUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class LoadImageManager {
    /**
     * Values placed in Message.what for Handler callers to tell failure from success.
     */
    public static final int LOADING_IMAGE_ERROR = 101;
    public static final int LOADING_IMAGE_SUCCESS = 102;

    public static Bitmap loadImage(final Context context, String url, final Handler mHandler, final int id,
                                   boolean isInThread) {
        if (url == null) {
            return null;
        }

        String imageFileName = url;
        String extension = MimeTypeMap.getFileExtensionFromUrl("file://" + url).toLowerCase();
        imageFileName = imageFileName.replace("?", "");
        imageFileName = imageFileName.replace("%", "");
        imageFileName = imageFileName.replace(":", "");
        imageFileName += "." + extension.toLowerCase();
        final File imagesFolder = context.getDir("images", 0);
        final File fileToSave = new File(imagesFolder, imageFileName);
        // A name that resolves outside the images folder returns null, with no download and no
        // Handler message.
        if (!isInsideFolder(imagesFolder, fileToSave)) {
            return null;
        }
        try {
            if (fileToSave.exists()) {
                // A zero-length file is deleted and control falls through to the download below.
                if (fileToSave.length() > 0) {
                    return Utils.getDecodedBitmapFromFile(fileToSave.getAbsolutePath());
                } else {
                    FileUtils.deleteFile(fileToSave);
                }
            } else {
                // The bundled-assets lookup uses the name minus its first character as the
                // directory. Arrays.binarySearch expects the listing to be sorted. Execution
                // continues to the download step whatever this branch finds.
                String filename = imageFileName.substring((imageFileName.lastIndexOf("/") + 1));
                String[] filelist = context.getAssets().list(
                        imageFileName.substring(1, imageFileName.lastIndexOf("/")));
                if (Arrays.binarySearch(filelist, filename) >= 0) {
                    Utils.getDecodedBitmapFromFile(imageFileName.substring(1));
                }
            }
        } catch (IOException e1) {
            // An IOException from the asset listing is only logged; the download still follows.
            e1.printStackTrace();
        }
        final String urlF = url;
        Runnable loadImageTaskRunnable = new Runnable() {
            @Override
            public void run() {
                downloadBitmap(context, fileToSave, urlF, mHandler, id);
            }
        };

        // The thread keeps context and Handler references until the download ends, and results
        // reach the caller only as messages.
        if (isInThread) {
            Thread loadImageTaskThread = new Thread(loadImageTaskRunnable);
            loadImageTaskThread.start();

            return null;
        } else {
            return downloadBitmap(context, fileToSave, url, mHandler, id);
        }

    }

    /**
     * Creates the parent folders first. The URL is copied only while Wi-Fi or mobile data is
     * connected; otherwise the decode reads whatever file is already present.
     */
    public static Bitmap downloadBitmap(final Context context, final File filePath, final String url, final Handler mHandler,
                                        final int id) {
        Bitmap bitmap = null;
        try {
            filePath.getParentFile().mkdirs();
            if (NetworkUtils.isWifiConnected(context)
                    || NetworkUtils.is3GConnected(context)) {
                HttpsNetworkManager.copyUrlToFile(url, filePath);
            }
            bitmap = Utils.getDecodedBitmapFromFile(filePath.getAbsolutePath());

            // A null decode means the file is missing or not an image, so it is deleted before the
            // error is sent.
            if (bitmap == null) {
                FileUtils.deleteFile(filePath);
                if (mHandler != null)
                    mHandler.sendEmptyMessage(LOADING_IMAGE_ERROR);
            } else {
                Message message = Message.obtain();
                message.what = LOADING_IMAGE_SUCCESS;
                message.obj = bitmap;
                message.arg1 = id;
                Bundle b = new Bundle();
                b.putString("url", url);

                message.setData(b);
                if (mHandler != null)
                    mHandler.sendMessage(message);
            }
        } catch (final Exception e) {
            // Any exception, including from the copy, removes the partial file and sends
            // LOADING_IMAGE_ERROR.
            FileUtils.deleteFile(filePath);
            if (mHandler != null)
                mHandler.sendEmptyMessage(LOADING_IMAGE_ERROR);
        }

        return bitmap;
    }

    /**
     * Same canonical-path check as the assets service: the folder gets a trailing separator, and
     * an IOException counts as outside.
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
