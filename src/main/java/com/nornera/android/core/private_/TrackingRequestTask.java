package com.nornera.android.core.private_;

import java.util.concurrent.Executor;

/**
 * A request task that reports a tracking URL.
 */
public abstract class TrackingRequestTask<T> extends RequestTask<T>
{
    protected TrackingRequestTask(Executor executor)
    {
        super(executor);
    }
}
