package com.nornera.android.core.util;

import com.nornera.android.core.private_.Cancellable;
import com.nornera.android.core.private_.Job;

/**
 * A job that can be cancelled before it runs; a cancelled task is skipped by its runner.
 */
public abstract class Task implements Job, Cancellable
{
    private volatile boolean cancelled;

    @Override
    public abstract void run();

    @Override
    public void cancel()
    {
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }
}
