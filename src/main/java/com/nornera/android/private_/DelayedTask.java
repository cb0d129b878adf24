package com.nornera.android.private_;

import java.util.concurrent.TimeUnit;

/**
 * Runs a runnable on a background handler after a delay; scheduling again replaces the pending run.
 */
public class DelayedTask
{
    private final BackgroundHandler handler;
    private final Runnable runnable;

    public DelayedTask(BackgroundHandler handler, Runnable runnable)
    {
        this.handler = handler;
        this.runnable = runnable;
    }

    public void schedule(long delayMs)
    {
        cancel();
        handler.postDelayed(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public void cancel()
    {
        if (handler.getHandler() != null)
        {
            handler.getHandler().removeCallbacks(runnable);
        }
    }
}
