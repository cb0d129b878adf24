package com.nornera.android.core.private_;

import java.util.concurrent.Executor;

/**
 * One request for RequestExecutor: the request to send (createRequest), how its response is read
 * (parseResponse), and who hears of how it went (onRequestOverview). It runs on its executor; a
 * disabled task fails without sending anything.
 */
public abstract class RequestTask<T>
{
    private final Executor executor;

    private volatile boolean enabled = true;

    private RetryPolicy retryPolicy;

    protected RequestTask(Executor executor)
    {
        this.executor = executor;
    }

    public abstract HttpRequest createRequest() throws Throwable;

    public abstract T parseResponse(byte[] response) throws Throwable;

    public void onRequestOverview(RequestOverview requestOverview)
    {
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Used when the request has no retry policy of its own.
     */
    public void setRetryPolicy(RetryPolicy retryPolicy)
    {
        this.retryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy()
    {
        return retryPolicy;
    }

    public Executor getExecutor()
    {
        return executor;
    }
}
