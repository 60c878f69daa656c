package com.meldavo.packagemanager;

import android.content.Context;
import android.content.Intent;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.utils.FileUtils;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Extracts the tar packages of the app configuration and the events and finds their files.
 * A package tar holds one top directory, which names it: "android_app_config", an event
 * identifier, or for a package update an "android_*" package. An event's content lies in
 * <root>/<event id>/<package>/, each package with its config.json ({version, config, files}).
 * Downloaded package updates wait in <root>/<event id>_updates/<package>/.
 * Extraction progress goes out as broadcasts with a float BROADCAST_PARAM_PROGRESS (0..1).
 */
public class PackageManager {

    private static final String CONFIGURATION_FILE = "config.json";
    private static final String UPDATES_DIRECTORY_SUFFIX = "_updates";
    private static final String PACKAGE_EXTENSION = ".tar";

    /**
     * Created on first use. setContext and setPackagesRootDirectory must be called before anything
     * else, because every path and every broadcast depends on them.
     */
    private static PackageManager instance;

    private Context context;
    private File packagesRootDirectory;

    public static PackageManager getInstance() {
        if (instance == null) {
            instance = new PackageManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPackagesRootDirectory(File packagesRootDirectory) {
        this.packagesRootDirectory = packagesRootDirectory;
    }

    public File getPackageDirectory(String eventIdentifier) {
        return new File(packagesRootDirectory, eventIdentifier);
    }

    public File getSubpackageDirectory(String eventIdentifier, String packageName) {
        return new File(getPackageDirectory(eventIdentifier), packageName);
    }

    /**
     * Where a downloaded update of the package is extracted; it exists only while one waits.
     */
    public File getSubpackageUpdateDirectory(String eventIdentifier, String packageName) {
        // For event "e1" and package "android_x", this gives <root>/e1_updates/android_x.
        return new File(new File(packagesRootDirectory, eventIdentifier + UPDATES_DIRECTORY_SUFFIX), packageName);
    }

    public File createSubpackageUpdateDirectory(String eventIdentifier, String packageName) {
        File directory = getSubpackageUpdateDirectory(eventIdentifier, packageName);
        // Returns the directory whether mkdirs created it or it already existed.
        directory.mkdirs();
        return directory;
    }

    /**
     * Null when the package holds no such file.
     */
    public File getFile(String eventIdentifier, String packageName, String filename) {
        File file = new File(getSubpackageDirectory(eventIdentifier, packageName), filename);
        return file.exists() ? file : null;
    }

    /**
     * The package's whole config.json, or null when it is missing or unreadable.
     */
    public JSONObject getSubpackageConfiguration(String eventIdentifier, String packageName) {
        File file = getFile(eventIdentifier, packageName, CONFIGURATION_FILE);
        if (file == null) {
            return null;
        }
        // Any failure to read or parse the file counts as no configuration.
        try {
            return FileUtils.getJSONObjectFromJSONFile(file);
        } catch (Exception e) {
            LoggingUtils.logMessage(String.format("Cannot read the configuration of package '%s'", packageName), e);
            return null;
        }
    }

    /**
     * Extracts the package into the directory, sending BROADCAST_EXTRACT_PACKAGE_STARTED,
     * _PROGRESS_INFO and _FINISHED with the package identifier. The package file is deleted
     * afterwards when asked.
     */
    public void extractPackageToDirectory(File packageFile, File directory, boolean deletePackageAfterExtraction)
            throws IOException {
        // true sends the package broadcasts. No list of written files is needed here.
        String identifier = untar(packageFile, directory, true, null);
        if (deletePackageAfterExtraction) {
            // Reached only when untar returns. A failed extraction throws first and leaves the
            // package file in place.
            packageFile.delete();
        }
        // An archive with no named entries has no identifier, so neither STARTED nor FINISHED is
        // sent for it.
        if (identifier != null) {
            sendBroadcast("BROADCAST_EXTRACT_PACKAGE_FINISHED", identifier, 1.0f);
        }
    }

    /**
     * Extracts a bundle of packages (a tar of package tars) into the directory, then each package
     * in it, sending BROADCAST_EXTRACT_BUNDLE_STARTED, _PROGRESS_INFO and _FINISHED. False when
     * the extraction fails; the caller reports the failure.
     */
    public boolean extractPackagesBundleToDirectory(File bundleFile, File directory) {
        sendBroadcast("BROADCAST_EXTRACT_BUNDLE_STARTED", null, 0.0f);
        try {
            List<File> extractedFiles = new ArrayList<File>();
            // First the bundle is written out, with every file recorded. Then each .tar among them
            // is extracted where it landed and deleted afterwards.
            untar(bundleFile, directory, false, extractedFiles);
            for (File file : extractedFiles) {
                if (file.getName().endsWith(PACKAGE_EXTENSION)) {
                    extractPackageToDirectory(file, file.getParentFile(), true);
                }
            }
        } catch (IOException e) {
            LoggingUtils.logMessage("Error extracting the packages bundle", e);
            return false;
        }
        sendBroadcast("BROADCAST_EXTRACT_BUNDLE_FINISHED", null, 1.0f);
        return true;
    }

    /**
     * Returns the first path segment of the archive, the package identifier; null for an empty
     * archive.
     */
    private String untar(File tarFile, File directory, boolean isPackage, List<File> extractedFiles) throws IOException {
        String identifier = null;
        // At least 1, so an empty file cannot divide by zero. A float, so the progress is a
        // fraction.
        float length = Math.max(tarFile.length(), 1);
        TarArchiveInputStream input = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(tarFile)));
        try {
            TarArchiveEntry entry;
            while ((entry = input.getNextTarEntry()) != null) {
                String name = entry.getName();
                // Leading "./" is stripped so the first segment is the identifier, e.g.
                // "./android_app_config/config.json" gives "android_app_config".
                while (name.startsWith("./")) {
                    name = name.substring(2);
                }
                // The bare "./" root entry becomes empty and is skipped.
                if (name.isEmpty()) {
                    continue;
                }
                if (identifier == null) {
                    int separator = name.indexOf('/');
                    // A top-level file without a slash names the package by itself.
                    identifier = separator > 0 ? name.substring(0, separator) : name;
                    if (isPackage) {
                        sendBroadcast("BROADCAST_EXTRACT_PACKAGE_STARTED", identifier, 0.0f);
                    }
                }

                File target = new File(directory, name);
                // Canonical paths resolve ".." and links. An entry landing outside the directory
                // aborts the whole extraction, and entries already written stay.
                String directoryPath = directory.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(directoryPath) && !targetPath.startsWith(directoryPath + File.separator)) {
                    throw new IOException(String.format("Archive entry '%s' lies outside the target directory", name));
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parents are created because an archive need not list a directory entry
                    // before its files.
                    target.getParentFile().mkdirs();
                    OutputStream output = new FileOutputStream(target);
                    try {
                        // Copies only the current entry; the tar stream ends each read at the
                        // entry's end.
                        IOUtils.copy(input, output);
                    } finally {
                        output.close();
                    }
                    if (extractedFiles != null) {
                        extractedFiles.add(target);
                    }
                }

                // Bytes consumed over the archive's file size. sendBroadcast caps the value at 1.
                float progress = input.getBytesRead() / length;
                if (isPackage) {
                    sendBroadcast("BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO", identifier, progress);
                } else {
                    sendBroadcast("BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO", null, progress);
                }
            }
        } finally {
            input.close();
        }
        return identifier;
    }

    /**
     * A null identifier, as for bundle broadcasts, leaves that extra out.
     */
    private void sendBroadcast(String action, String packageIdentifier, float progress) {
        Intent intent = new Intent(action);
        if (packageIdentifier != null) {
            intent.putExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER", packageIdentifier);
        }
        intent.putExtra("BROADCAST_PARAM_PROGRESS", Math.min(progress, 1.0f));
        context.sendBroadcast(intent);
    }
}
