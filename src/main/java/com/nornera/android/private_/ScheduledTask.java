package com.nornera.android.private_;

/**
 * Work given to ThreadUtils.schedule that can still be called off: once cancelled it does not run.
 */
public abstract class ScheduledTask implements Runnable
{
    private volatile boolean cancelled;

    public void cancel()
    {
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }
}
