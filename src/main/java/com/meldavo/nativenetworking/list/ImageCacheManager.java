package com.meldavo.nativenetworking.list;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory cache of the images loaded for the networking screens, holding at most an eighth of
 * the memory the process may use (sizes in kilobytes).
 */
public class ImageCacheManager implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> cache;

    public ImageCacheManager() {
        // For example, a 64 MB heap gives 65536 KB, so the cache holds up to 8192 KB.
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cache = new LruCache<String, Bitmap>(maxKilobytes / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The size must be in kilobytes to match the limit. A bitmap under 1 KB counts as
                // 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
