package com.vallalix.android.m_sense.ui.imagemap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Process-wide bitmap cache; the lazy singleton is not synchronized, so it should be created from
 * one thread.
 */
public class BitmapCache {

    private LruCache<String, Bitmap> bitmaps;

    public static BitmapCache INSTANCE;

    public static BitmapCache getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BitmapCache();
        }
        return INSTANCE;
    }

    private BitmapCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use half of the available memory for this memory cache.
        final int cacheSize = maxMemory / 2;

        bitmaps = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                // Bytes per row times rows, in KB; a bitmap under 1 KB counts as 0 and does not
                // use up cache capacity.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }


    public void cacheBitmap(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored for a key; later ones with the same key are ignored.
        if(getBitmap(key) == null) {
            bitmaps.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }
}
