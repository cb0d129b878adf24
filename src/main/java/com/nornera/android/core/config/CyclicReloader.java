/*
 * Schedules a repeating reload task and times the first run from the last reload. With a Context,
 * each run stores its SystemClock.elapsedRealtime time in shared preferences under a key built
 * from reloadId, and the constructor reads that time back. Without a Context, the caller supplies
 * the time. start() computes the remaining delay, changeInterval() cancels and reschedules, and
 * finish() cancels.
 */
package com.nornera.android.core.config;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.ThreadPool;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;

public class CyclicReloader implements Reloader {

    private static final String TAG = LogHelper.getTag(CyclicReloader.class);

    private final Context context;

    private final String reloadId;

    private long selfUpdateInterval;
    private long lastUpdateTime;

    private final Runnable reloadTask;
    private final ReloaderListener listener;

    private ScheduledFuture<?> scheduledTask;

    public CyclicReloader(Context context, long initialInterval, final String reloadId, final ReloaderListener listener) {

        this.context = context;
        this.reloadId = reloadId;
        this.listener = listener;
        // Without a Context nothing is read, so the time stays 0 and start() treats the reloader
        // as never run.
        this.lastUpdateTime = context == null ? 0L : getPreferenceEntry().getLong(getTimestampKey(), 0L);

        selfUpdateInterval = initialInterval;

        reloadTask = new Runnable() {
            @Override
            public void run() {
                // lastUpdateTime is set before the listener runs, so a reschedule from inside the
                // listener times its first run from this reload.
                try {
                    // Update local instance time
                    lastUpdateTime = SystemClock.elapsedRealtime();

                    // Store on shared  preferences
                    if (context != null) {
                        getPreferenceEntry().put(getTimestampKey(), lastUpdateTime).commit();
                    }

                    if (listener != null) {
                        listener.onReload(lastUpdateTime);
                    }
                } catch (Throwable t) {
                    listener.onError(t);
                }
            }
        };
    }

    /**
     * A reloader whose caller keeps the time of the last reload (the time onReload gives) and
     * hands it in; nothing is stored here.
     */
    public CyclicReloader(long lastUpdateTime, long initialInterval, final ReloaderListener listener) {
        // A null context turns off reading and writing preferences, so the null reloadId is never
        // used.
        this(null, initialInterval, null, listener);
        this.lastUpdateTime = lastUpdateTime;
    }

    private String getTimestampKey() {
        return reloadId + "LAST_UPDATE_TIMESTAMP";
    }

    @Override
    public void changeInterval(long newInterval) {

        if (selfUpdateInterval != newInterval) {

            selfUpdateInterval = newInterval;

            if (scheduledTask != null) {
                // false does not interrupt a run already in progress, unlike finish().
                scheduledTask.cancel(false);
            }

            start();
        }
    }

    @Override
    public void start() {

        long cyclicTime = SystemClock.elapsedRealtime() - lastUpdateTime;

        // Falling back to the full interval makes the first delay 0, which is then raised to 1, so
        // an unknown or backwards time triggers an almost immediate reload.
        if (cyclicTime < 0 || lastUpdateTime == 0) {
            //Time went backwards or no update was stored yet
            cyclicTime = selfUpdateInterval;
        }

        //Schedule next cyclic task
        try {
            // Example with a 24 h interval: a reload 10 h ago gives a first delay of 14 h, and one
            // 30 h ago gives max(1, -6 h), so the task runs after 1.
            scheduledTask = ThreadPool.executeAtFixedRate(
                    reloadTask,
                    Math.max(1, selfUpdateInterval - cyclicTime),
                    selfUpdateInterval);
        } catch (RejectedExecutionException exception) {
            if (listener != null) {
                listener.onError(exception);
            }
        }
    }

    @Override
    public void finish() {

        if (scheduledTask != null) {
            scheduledTask.cancel(true);
        }
    }

    /**
     * The next reload comes the interval after the last one.
     */
    public void scheduleNext(long interval) {
        // This reschedules only when the interval differs from the current one.
        changeInterval(interval);
    }

    public void stop() {
        finish();
    }

    private SharedPreferencesManager.Entry getPreferenceEntry() {
        return SharedPreferencesManager.getInstance(context).getEntry("com.nornera.android.core.config.CyclicReloader");
    }
}
