package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap cache keyed by string; the size limit is given as a percentage of the app memory class,
 * not in bytes.
 */
public interface MemoryCache
{

    /**
     * The process's one bitmap cache, made on first use.
     */
    static MemoryCache getInstance(Context context)
    {
        return MemoryCacheImpl.shared(context);
    }

    /**
     * Store the given {@link android.graphics.Bitmap} to the cache.
     *
     * @param key The key of the image to be saved.
     * @param bitmap The {@link android.graphics.Bitmap} itself.
     */
    Bitmap put(String key, Bitmap bitmap);

    /**
     * Retrieves an image from the cache.
     *
     * @param key The key of the image to be retrieved.
     * @return The {@link android.graphics.Bitmap} itself.
     */

    Bitmap get(String key);

    /**
     * Set the maximum memory usage.
     *
     * @param percent Percent of application upper limit of memory.
     */
    void setMaxMemorySize(int percent);

    /**
     * Evicts all entries, emptying the cache.
     */
    void clear();
}
