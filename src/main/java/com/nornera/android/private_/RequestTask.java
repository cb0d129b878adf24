package com.nornera.android.private_;

import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * One backend call for RequestExecutor: the request to send (buildRequest, or onRequest) and how
 * its response is read (parseResponse, or onPostExecute). A task overrides one of each pair.
 * getResultHandler gives what authenticates the request, if it needs that.
 */
public abstract class RequestTask<T> extends HttpRequestBuilder<T>
{
    protected RequestTask(ErrorHandlerManager errorHandlers)
    {
        super(errorHandlers);
    }

    public RequestBuilder buildRequest() throws Throwable
    {
        return onRequest();
    }

    public RequestBuilder onRequest() throws Throwable
    {
        throw new UnsupportedOperationException("The task builds no request");
    }

    public T parseResponse(byte[] data) throws Throwable
    {
        return onPostExecute(data);
    }

    public T onPostExecute(byte[] data) throws Throwable
    {
        throw new UnsupportedOperationException("The task reads no response");
    }

    public AuthRequestBuilder<?> getResultHandler()
    {
        return null;
    }

    @Override
    public final HttpRequestParams build() throws Throwable
    {
        return buildRequest();
    }

    @Override
    public final T convert(byte[] response) throws Throwable
    {
        return parseResponse(response);
    }

    @Override
    public AuthRequestBuilder<?> getAuthenticationBuilder()
    {
        return getResultHandler();
    }
}
