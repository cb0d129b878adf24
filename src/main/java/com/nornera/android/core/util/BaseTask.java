/*
 * Lets a subclass run doWork on the background executor by calling start, and hand results back
 * through post, which queues them on the main thread via a Handler bound to the main looper.
 * Cancellation is a flag plus the onCancel hook.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.TaskBuilder;

public abstract class BaseTask
{
    private volatile boolean cancelled;

    private boolean started;

    private Handler handler;

    protected BaseTask()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    public abstract void doWork();

    public final void start()
    {
        started = true;

        TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(new Job()
        {
            @Override
            public void run()
            {
                doWork();
            }
        }).submit();
    }

    public final void cancel()
    {
        // doWork is not interrupted; it sees cancellation only by reading isCancelled, which is
        // volatile for that cross-thread read.
        cancelled = true;
        onCancel();
    }

    public boolean isStarted()
    {
        return started;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    protected void onCancel()
    {
    }

    protected Handler getHandler()
    {
        return handler;
    }

    protected void post(Runnable runnable)
    {
        handler.post(runnable);
    }
}
