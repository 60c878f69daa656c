/*
 * Keeps decoded BitmapDrawables in memory by id, with get, put and clear synchronized on the
 * instance so threads share one HashMap. put casts its argument, so anything but a BitmapDrawable
 * throws ClassCastException.
 */
package com.meldavo.utils;

import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;

/**
 * The memory cache implementation.
 */
public class MemoryCache {
    private HashMap<String, BitmapDrawable> map = new HashMap<>();

    public synchronized Object get(String id) {
        if (map.containsKey(id)) {
            BitmapDrawable bitmap = map.get(id);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    public synchronized void put(String id, Object bitmap) {
        map.put(id, (BitmapDrawable) bitmap);
    }

    public synchronized void clear() {
        map.clear();
    }

    public boolean isInCache(String id) {
        return get(id) != null;
    }
}
