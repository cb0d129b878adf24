package com.nornera.android.core.communication.builders;

import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * A request builder whose convert may return any object; T names the result its caller expects
 * (Communication hands the converted object on as T).
 */
public abstract class SimpleHttpRequestBuilder<T> extends HttpRequestBuilder<Object>
{
    protected SimpleHttpRequestBuilder(ErrorHandlerManager errorHandler)
    {
        super(errorHandler);
    }
}
