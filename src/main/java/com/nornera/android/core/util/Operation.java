package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Basic class for background long operations.
 */
public abstract class Operation
{

    private volatile boolean started;
    private volatile boolean stopped;
    private Handler handler;

    /**
     * The handler is bound to the main looper, so the operation can be built on any thread.
     */
    protected Operation()
    {
        this.handler = new Handler(Looper.getMainLooper());
    }


    /**
     * Called once the operation is started and on a background thread.
     */
    public abstract void onStart();

    /**
     * Starts the operation and called from an outside caller.
     */
    public final void start()
    {
        // Set before submission, so isStarted is true even before onStart has begun.
        this.started = true;
        ThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                onStart();
            }
        });
    }

    /**
     * Stops the operation and called from an outside caller.
     */
    public final void stop()
    {
        // Only sets the flag and notifies; an onStart already running is not interrupted and sees
        // the stop only through isStopped.
        this.stopped = true;
        onStop();
    }

    /**
     * Called once the operation is stopped, on the thread that called {@link #stop()}.
     */
    protected void onStop()
    {
    }

    /**
     * Returns if the operation was started.
     *
     * @return true if the operation was started and false otherwise.
     */
    public boolean isStarted()
    {
        return started;
    }

    /**
     * Returns if the operation was stopped.
     *
     * @return true if the operation was stopped and false otherwise.
     */
    public boolean isStopped()
    {
        return stopped;
    }

    /**
     * Returns a {@link Handler} that runs on the main thread
     */
    protected Handler getHandler()
    {
        return handler;
    }

    /**
     * Posts a {@link Runnable} on the {@link Handler} of the main thread
     */
    protected void post(Runnable r)
    {
        handler.post(r);
    }

}
