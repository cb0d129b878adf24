package com.nornera.android.core.private_;

import com.nornera.android.core.util.ThreadPool;

import java.util.concurrent.ScheduledFuture;

/**
 * Fires a callback every period while the process lives, the first time one period after the
 * last trigger it was given (at once when that is past). reschedule sets a new period counted
 * from now.
 */
public class PeriodicTaskRunner
{
    private final PeriodicTaskCallback callback;

    private long lastTrigger;

    private long period;

    private ScheduledFuture<?> next;

    private final Runnable fire = new Runnable()
    {
        @Override
        public void run()
        {
            trigger();
        }
    };

    public PeriodicTaskRunner(long lastTrigger, long period, PeriodicTaskCallback callback)
    {
        this.lastTrigger = lastTrigger;
        this.period = period;
        this.callback = callback;
    }

    /**
     * Does nothing while the runner is already waiting.
     */
    public synchronized void start()
    {
        if (next == null)
        {
            scheduleAt(lastTrigger + period);
        }
    }

    public synchronized void cancel()
    {
        if (next != null)
        {
            next.cancel(false);
            next = null;
        }
    }

    public synchronized void reschedule(long period)
    {
        this.period = period;
        cancel();
        scheduleAt(System.currentTimeMillis() + period);
    }

    private void scheduleAt(long time)
    {
        next = ThreadPool.executeAt(fire, Math.max(0, time - System.currentTimeMillis()));
    }

    private void trigger()
    {
        long now = System.currentTimeMillis();
        synchronized (this)
        {
            if (next == null)
            {
                return;
            }
            next = null;
            lastTrigger = now;
            scheduleAt(now + period);
        }
        try
        {
            callback.onTrigger(now);
        }
        catch (Throwable error)
        {
            callback.onError(error);
        }
    }
}
