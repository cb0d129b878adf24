package com.nornera.android.core.util;

/**
 * A {@link MessageHandler} thread under the names its callers use: launch starts it, quit and
 * shutdown stop it. Runnables posted before launch or after shutdown are dropped.
 */
public class WorkerThread extends MessageHandler
{
    public WorkerThread(String name, Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        super(name, uncaughtExceptionHandler);
    }

    public void launch()
    {
        start();
    }

    public void quit()
    {
        stop();
    }

    public void shutdown()
    {
        stop();
    }
}
