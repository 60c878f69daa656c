// Stand-in for the app's in-house fork of Volley (com.android.volley.toolbox.Volley): makes a
// RequestQueue with the given number of worker threads.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    /**
     * This stand-in keeps no cache, so the cache directory name and the two cache flags (false in
     * every caller) go unused.
     */
    public static RequestQueue newRequestQueue(Context context, String cacheDirName, int threadPoolSize,
            boolean useDiskCache, boolean clearDiskCache) {
        return new RequestQueue(threadPoolSize);
    }
}
