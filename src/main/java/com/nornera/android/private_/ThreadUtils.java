package com.nornera.android.private_;

import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.util.ThreadPool;

import java.util.concurrent.TimeUnit;

/**
 * Where the work of NorneRa's classes runs: the shared background pool, one serial background
 * thread (post: tasks run one after another, in order), or the main thread.
 */
public final class ThreadUtils
{
    private ThreadUtils()
    {
    }

    public static void execute(Runnable runnable)
    {
        TaskExecutors.background().execute(runnable);
    }

    public static void post(Runnable runnable)
    {
        TaskExecutors.getSerialExecutor().execute(runnable);
    }

    public static void runInBackground(Runnable runnable)
    {
        execute(runnable);
    }

    public static void runOnBackground(Runnable runnable)
    {
        execute(runnable);
    }

    public static void runAsync(Runnable runnable)
    {
        execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable)
    {
        MainThreadRunner.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable)
    {
        MainThreadRunner.execute(runnable);
    }

    public static void postToMainThread(Runnable runnable)
    {
        MainThreadRunner.post(runnable);
    }

    /**
     * Runs the runnable on the main thread after the delay; a ScheduledTask cancelled by then does
     * not run.
     */
    public static void schedule(final Runnable runnable, long delay, TimeUnit unit)
    {
        ThreadPool.executeInMainAt(new Runnable()
        {
            @Override
            public void run()
            {
                if (!(runnable instanceof ScheduledTask) || !((ScheduledTask) runnable).isCancelled())
                {
                    runnable.run();
                }
            }
        }, delay, unit);
    }
}
