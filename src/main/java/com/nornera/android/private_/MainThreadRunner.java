package com.nornera.android.private_;

import com.nornera.android.core.util.ThreadPool;

/**
 * Runs work on the main thread.
 */
public final class MainThreadRunner
{
    private MainThreadRunner()
    {
    }

    /**
     * Queues the runnable on the main thread, even when called from it.
     */
    public static void post(Runnable runnable)
    {
        ThreadPool.postOnMain(runnable);
    }

    /**
     * Like post; what the runnable throws goes to the handler instead of crashing the main thread.
     */
    public static void postSafely(final Runnable runnable, final Thread.UncaughtExceptionHandler handler)
    {
        ThreadPool.postOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    runnable.run();
                }
                catch (Throwable throwable)
                {
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Runs the runnable at once when called on the main thread, else queues it there.
     */
    public static void execute(Runnable runnable)
    {
        ThreadPool.executeInMain(runnable);
    }
}
