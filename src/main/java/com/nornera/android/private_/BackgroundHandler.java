package com.nornera.android.private_;

import com.nornera.android.core.util.MessageHandler;

/**
 * A handler thread of its own (core's {@link MessageHandler}): work posted to it runs one task at
 * a time, in order. What a task throws goes to the exception handler given.
 */
public class BackgroundHandler extends MessageHandler
{
    public BackgroundHandler(String threadName)
    {
        super(threadName);
    }

    public BackgroundHandler(String threadName, Thread.UncaughtExceptionHandler exceptionHandler)
    {
        super(threadName, exceptionHandler);
    }

    /**
     * Takes effect at the next start.
     */
    public void setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler)
    {
        setUncaughtExceptionHandler(exceptionHandler);
    }

    /**
     * Queues the runnable ahead of the posted ones; it runs after the task now running.
     */
    public void execute(Runnable runnable)
    {
        postAtFrontOfQueue(runnable);
    }

    public void quit()
    {
        stop();
    }
}
