package com.nornera.android.private_;

import com.nornera.android.core.util.NamedThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A task run once on the SDK's background pool. execute(name), name being the caller's tag, runs
 * execute() there, which by default runs doInBackground(); what it throws goes to onError. A task
 * cancelled before it starts does not run.
 */
public abstract class BackgroundTask
{
    /**
     * Size of the shared pool, read when the pool is first made.
     */
    public static int corePoolSize = 1;
    public static int maximumPoolSize = 4;

    private static ThreadPoolExecutor executor;

    private volatile boolean cancelled;
    private volatile boolean finished;

    private static synchronized ThreadPoolExecutor getExecutor()
    {
        if (executor == null)
        {
            executor = new ThreadPoolExecutor(Math.max(corePoolSize, maximumPoolSize), Math.max(corePoolSize, maximumPoolSize), 30L,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("NorneRa_Task"));
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    public void execute(final String name)
    {
        getExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (!cancelled)
                    {
                        execute();
                    }
                }
                catch (Throwable throwable)
                {
                    onError(throwable);
                }
                finally
                {
                    finished = true;
                }
            }
        });
    }

    /**
     * The work, on the pool thread.
     */
    public void execute()
    {
        doInBackground();
    }

    protected void doInBackground()
    {
    }

    protected void onError(Throwable throwable)
    {
    }

    public void cancel()
    {
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public boolean isFinished()
    {
        return finished;
    }

    protected void runOnUiThread(Runnable runnable)
    {
        MainThreadRunner.post(runnable);
    }
}
