package com.nornera.android.core.util;

/**
 * Told when a {@link ScheduledTimer} fires.
 */
public interface TimerCallback
{
    void onTimer();
}
