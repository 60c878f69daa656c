/*
 * Builds tar archives in memory with Commons Compress and nests one event package inside a bundle
 * file. It checks that the PackageManager singleton extracts the bundle under the app's files
 * directory and reads a subpackage's config.json. It also checks that files are found by package,
 * subpackage and name, that the end of extraction is broadcast for the event's package, and that
 * update directories are made outside the package.
 */
package com.meldavo.packagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerTest {

    /**
     * Writes one entry per name from the byte array at the same index, so both arrays must be the
     * same length. The size is set before putArchiveEntry because the tar header records it.
     * Closing the stream in the try-with-resources finishes the archive before its bytes are
     * taken.
     */
    private static byte[] tar(String[] names, byte[][] contents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                TarArchiveEntry entry = new TarArchiveEntry(names[i]);
                entry.setSize(contents[i].length);
                out.putArchiveEntry(entry);
                out.write(contents[i]);
                out.closeArchiveEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static File write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    @Test
    public void packagesAndBundlesExtractAndTheirFilesAreFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "content");
        PackageManager manager = PackageManager.getInstance();
        // The singleton is given its context and root directory before any extraction.
        manager.setContext(app);
        manager.setPackagesRootDirectory(root);

        // The inner archive holds the ev package's android_i18n subpackage: a config.json with
        // version 3 and one language, and an empty en.json.
        byte[] event = tar(new String[]{"./ev/android_i18n/config.json", "./ev/android_i18n/en.json"},
                new byte[][]{"{\"version\":3,\"config\":{\"languages\":[\"en\"]}}".getBytes(StandardCharsets.UTF_8),
                        "{}".getBytes(StandardCharsets.UTF_8)});
        // The bundle's only entry is ev.tar, the inner archive, so extraction has two levels.
        File bundle = write(new File(app.getCacheDir(), "bundle.tar"),
                tar(new String[]{"ev.tar"}, new byte[][]{event}));

        // Extraction must give back 3 as the config version, find only files that exist, give no
        // configuration for a subpackage that is absent, and leave no nested ev.tar in the root.
        assertTrue(manager.extractPackagesBundleToDirectory(bundle, root));
        assertEquals(3, manager.getSubpackageConfiguration("ev", "android_i18n").getInt("version"));
        assertNotNull(manager.getFile("ev", "android_i18n", "en.json"));
        assertNull(manager.getFile("ev", "android_i18n", "de.json"));
        assertNull(manager.getSubpackageConfiguration("ev", "android_menu"));
        assertFalse(new File(root, "ev.tar").exists());

        // The event's own package is named in its extraction broadcasts.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        boolean finished = false;
        for (Intent intent : sent) {
            finished |= "BROADCAST_EXTRACT_PACKAGE_FINISHED".equals(intent.getAction())
                    && "ev".equals(intent.getStringExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER"));
        }
        assertTrue(finished);

        // Updates wait beside the event, not inside it.
        File update = manager.createSubpackageUpdateDirectory("ev", "android_i18n");
        assertTrue(update.isDirectory());
        // A separator is appended to the package path so that a sibling whose name merely starts
        // with ev is not taken as a child of it.
        assertFalse(update.getPath().startsWith(manager.getPackageDirectory("ev").getPath() + File.separator));

        // A bundle file that does not exist gives false.
        assertFalse(manager.extractPackagesBundleToDirectory(new File(app.getCacheDir(), "missing.tar"), root));
    }
}
