package com.nornera.android.private_;

import com.nornera.android.core.communication.ResponseParser;
import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * A request task whose response is a JSON object.
 */
public abstract class RetailRequestTask<T> extends RequestTask<T>
{
    protected RetailRequestTask(ErrorHandlerManager errorHandlers)
    {
        super(errorHandlers);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T parseResponse(byte[] data) throws Throwable
    {
        return (T) ResponseParser.JSON.parse(data);
    }
}
