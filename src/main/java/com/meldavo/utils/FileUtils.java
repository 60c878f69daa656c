package com.meldavo.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File helpers for the app's packages and user data.
 */
public class FileUtils {

    /**
     * Copies the asset into the directory under the asset's file name and returns the copy.
     */
    public static File copyAsset(Context context, String assetPath, File directory) throws IOException {
        // Only the last path segment is kept, so "fonts/a.ttf" becomes directory/a.ttf, and an
        // existing file of that name is overwritten.
        File target = new File(directory, new File(assetPath).getName());
        InputStream input = context.getAssets().open(assetPath);
        try {
            org.apache.commons.io.FileUtils.copyInputStreamToFile(input, target);
        } finally {
            input.close();
        }
        return target;
    }

    /**
     * Copies the contents of source into target, creating target, merging with and overwriting
     * what is there. False when the copy fails.
     */
    public static boolean copyFolder(File source, File target) {
        try {
            // Files that exist only in target are kept. Any IOException, such as a missing source,
            // gives false.
            org.apache.commons.io.FileUtils.copyDirectory(source, target);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        // This never throws; a null or missing file is ignored.
        org.apache.commons.io.FileUtils.deleteQuietly(fileOrDirectory);
    }

    public static void deleteFile(File file) {
        if (file != null) {
            // delete does not remove a non-empty directory; deleteRecursive handles that case.
            file.delete();
        }
    }

    public static JSONObject getJSONObjectFromJSONFile(File file) throws IOException, JSONException {
        // The whole file is read as UTF-8, and its top level must be an object or JSONException
        // follows.
        return new JSONObject(org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8));
    }

    /**
     * Names of the plain files directly in the directory; empty when there is none.
     */
    public static ArrayList<String> getListOfFilesInDirectory(String directoryPath) {
        ArrayList<String> names = new ArrayList<String>();
        // listFiles returns null when the path is not a readable directory.
        File[] files = new File(directoryPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }
}
