/*
 * Groups items into batches keyed by a start time and passes each batch to the subclass's flush on
 * a BackgroundHandler. An item sits in at most one batch: scheduling it again moves it, and cancel
 * removes it, dropping any batch left empty. The first item under a new key posts a flush task.
 * That task runs only while the same list object is still stored under the key, and it then
 * reposts itself. Both maps are plain HashMaps with no locking.
 */
package com.nornera.android.private_;

import com.nornera.android.core.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class TimedBatchBuffer<T>
{
    private static final String logTag = LogHelper.getTag(TimedBatchBuffer.class);

    /**
     * Start time to items, mirrored by timestamps (item to start time); schedule, removeFromBatch
     * and cancel update both maps.
     */
    private Map<Long, List<T>> batches;
    private Map<T, Long> timestamps;

    private BackgroundHandler handler;

    public TimedBatchBuffer(BackgroundHandler handler)
    {
        this.batches = new HashMap<>();
        this.timestamps = new HashMap<>();

        this.handler = handler;
    }

    public void schedule(long startTime, T item)
    {
        // Example: schedule(100, a) then schedule(200, a) removes a from batch 100, which is
        // deleted once empty, and creates batch 200 with a flush task of its own.
        if (timestamps.containsKey(item))
        {
            long oldStartTime = timestamps.get(item);
            removeFromBatch(item, oldStartTime);
        }
        timestamps.put(item, startTime);
        if (!batches.containsKey(startTime))
        {
            List<T> t = new ArrayList<>();
            t.add(item);
            batches.put(startTime, t);
            scheduleFlush(startTime);
        } else
        {
            batches.get(startTime).add(item);
        }
    }

    private void removeFromBatch(T item, long startTime)
    {
        List<T> items = batches.get(startTime);
        if (items != null)
        {
            items.remove(item);
            if (items.isEmpty())
            {
                batches.remove(startTime);
            }
        }
    }

    public void cancel(T item)
    {
        if (timestamps.containsKey(item))
        {
            long oldStartTime = timestamps.get(item);
            timestamps.remove(item);
            List<T> items = batches.get(oldStartTime);
            items.remove(item);
            if (items.isEmpty())
            {
                batches.remove(oldStartTime);
            }
        }
    }

    private void scheduleFlush(final long startTime)
    {
        final List<T> batch = batches.get(startTime);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Identity check: a batch removed and recreated under the same key is a new list,
                // so the old task stops and only the new one keeps running.
                if (batches.get(startTime) == batch)
                {
                    flush(batch);
                    // Repeat the flush as long as the batch exists; a batch made again after
                    // being emptied has a repeat of its own
                    handler.postDelayed(this, startTime, TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    /**
     * Receives the live list stored for the batch, on the handler.
     */
    public abstract void flush(List<T> items);

}
