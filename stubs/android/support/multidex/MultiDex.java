// Stands in for the Android support library (android.support.multidex.MultiDex).
package android.support.multidex;

import android.content.Context;

/** Loads secondary dex files on old devices; on this host all classes are on the class path. */
public final class MultiDex {

    private MultiDex() {
    }

    /**
     * Unlike the library, this never loads anything, even below API 21.
     */
    public static void install(Context context) {
    }
}
