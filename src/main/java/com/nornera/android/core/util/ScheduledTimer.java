package com.nornera.android.core.util;

/**
 * A one-shot timer whose callback runs on a worker thread's queue, so it shares that thread with
 * the other work posted there. Scheduling again replaces a pending run.
 */
public class ScheduledTimer
{
    private final MessageHandler queue;

    private final Runnable fire;

    public ScheduledTimer(MessageHandler queue, final TimerCallback callback)
    {
        this.queue = queue;
        this.fire = new Runnable()
        {
            @Override
            public void run()
            {
                callback.onTimer();
            }
        };
    }

    public void schedule(long delayMillis)
    {
        cancel();
        queue.postDelayed(fire, delayMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public void cancel()
    {
        if (queue.getHandler() != null)
        {
            queue.getHandler().removeCallbacks(fire);
        }
    }
}
