package com.nornera.android.core.private_;

/**
 * Makes {@link PeriodicTaskRunner}s; tests hand in their own.
 */
public class PeriodicTaskRunnerFactory
{
    public PeriodicTaskRunner create(long lastTrigger, long period, PeriodicTaskCallback callback)
    {
        return new PeriodicTaskRunner(lastTrigger, period, callback);
    }
}
