package com.nornera.android.core.private_;

/**
 * Told each time a {@link PeriodicTaskRunner} fires, with the time it fired, or of an error.
 */
public interface PeriodicTaskCallback
{
    void onTrigger(long triggerTimestamp);

    void onError(Throwable error);
}
