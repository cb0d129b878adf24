package com.nornera.android.core.private_;

/**
 * How often a request that failed with a RetryableError is sent again, and after how long: the
 * delay doubles on each attempt.
 */
public class RetryPolicy
{
    private final int maxRetries;

    private final long initialDelayMillis;

    public RetryPolicy(int maxRetries, long initialDelayMillis)
    {
        this.maxRetries = maxRetries;
        this.initialDelayMillis = initialDelayMillis;
    }

    public int getMaxRetries()
    {
        return maxRetries;
    }

    /**
     * The wait before retry number attempt (0 for the first retry).
     */
    public long getDelay(int attempt)
    {
        return initialDelayMillis << Math.min(attempt, 20);
    }
}
