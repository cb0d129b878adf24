package com.nornera.android.core.util;

/**
 * Makes {@link ScheduledTimer}s; tests hand in their own.
 */
public class TimerFactory
{
    public ScheduledTimer create(MessageHandler queue, TimerCallback callback)
    {
        return new ScheduledTimer(queue, callback);
    }
}
