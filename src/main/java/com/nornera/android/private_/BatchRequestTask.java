package com.nornera.android.private_;

import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * A request task sent as one of many at once: RequestExecutor runs these a few at a time.
 */
public abstract class BatchRequestTask<T> extends RequestTask<T>
{
    protected BatchRequestTask(ErrorHandlerManager errorHandlers)
    {
        super(errorHandlers);
    }
}
