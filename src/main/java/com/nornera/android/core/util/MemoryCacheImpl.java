/*
 * Keeps one process-wide LRU cache of bitmaps, measured in bytes and emptied after it sits idle.
 * put and get record the last access time. The first put after a clear schedules a check on a
 * background handler thread, which clears the cache once two minutes pass without access. The byte
 * limit is fixed at construction from the memory class and a static percentage.
 */
package com.nornera.android.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.util.LruCache;

import com.nornera.android.core.log.LogHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MemoryCacheImpl implements MemoryCache
{
    private static final String tag = LogHelper.getTag(MemoryCache.class);

    /**
     * Static percent of the application memory class to be used by the cache.
     */
    private static int memoryPercent = 7;

    private static MemoryCache shared;

    private LruCache<String, Bitmap> cache;

    private MessageHandler handler;

    private AtomicBoolean evictionScheduled;

    private Long lastAccessMillis;

    public MemoryCacheImpl(Context context)
    {
        // If building the LRU cache throws, cache stays null and put and get return null.
        try
        {
            this.evictionScheduled = new AtomicBoolean();
            this.handler = new MessageHandler("InLocoMemoryCache");
            this.cache = new BitmapLruCache(context);
        }
        catch (Throwable t)
        {
        }
    }

    static synchronized MemoryCache shared(Context context)
    {
        if (shared == null)
        {
            // Holding the application context keeps an Activity from being retained through the
            // static field.
            shared = new MemoryCacheImpl(context.getApplicationContext());
        }
        return shared;
    }

    @Override
    public Bitmap put(String key, Bitmap bitmap)
    {
        lastAccessMillis = SystemClock.elapsedRealtime();
        // The flag stays true while an idle check is pending, so only the first put after a clear
        // schedules one.
        if (evictionScheduled.compareAndSet(false, true))
            scheduleTrim();
        return cache != null ? cache.put(key, bitmap) : null;
    }

    @Override
    public Bitmap get(String key)
    {
        lastAccessMillis = SystemClock.elapsedRealtime();
        return cache != null ? cache.get(key) : null;
    }

    // Periodically clears the cache once it has been idle for more than two minutes
    private void scheduleTrim()
    {
        handler.start();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (lastAccessMillis != null)
                {
                    Long idleMillis = SystemClock.elapsedRealtime() - lastAccessMillis;
                    // The expected value is whether idle time exceeds two minutes. If it does, the
                    // pending flag swaps to false and the cache clears; otherwise the swap fails
                    // and the check repeats in four minutes. Example: last access at 100 s and a
                    // check at 340 s give 240 s idle, so the cache clears.
                    if (evictionScheduled.compareAndSet(120000L < idleMillis, false))
                        clear();
                    else
                        handler.postDelayed(this, 240000L, TimeUnit.MILLISECONDS);
                }
            }
        }, 240000L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void clear()
    {
        if (cache != null)
            cache.evictAll();
    }

    @Override
    public void setMaxMemorySize(int percent)
    {
        // Only caches built afterwards use the new percent; an existing instance keeps the maximum
        // computed at construction.
        memoryPercent = percent;
    }

    private static class BitmapLruCache extends LruCache<String, Bitmap>
    {
        BitmapLruCache(Context context)
        {
            super(calculateMaxSize(context));
        }

        @Override
        protected int sizeOf(String key, Bitmap value)
        {
            // Entries are measured by the bitmap's byte count
            return value.getByteCount();
        }

        private static int calculateMaxSize(Context context)
        {
            final int cachePoolMaxSize = 10 * 1024 * 1024;
            int wantedCacheSize = cachePoolMaxSize;

            // Without a context, the 10 MiB cap is used as it is.
            if(context != null)
            {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                boolean isLargeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                int memoryClass = am.getMemoryClass();

                if (isLargeHeap) {
                    memoryClass = am.getLargeMemoryClass();
                }
                // Example: a 64 MB memory class at 7% gives 4,697,620 bytes. A 256 MB large heap
                // would give about 17.9 MB and is capped at 10 MiB.
                wantedCacheSize = (int) (1024L * 1024L * memoryClass * memoryPercent / 100.0);

                wantedCacheSize = Math.min(wantedCacheSize, cachePoolMaxSize);
            }

            return wantedCacheSize;
        }
    }

}
