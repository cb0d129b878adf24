package com.nornera.android.core.communication;

/**
 * The handle a caller gets for a request started in the background, to cancel it.
 */
public final class Request
{
    private final CommunicationRequest<?> request;

    private Request(CommunicationRequest<?> request)
    {
        this.request = request;
    }

    public static Request get(CommunicationRequest<?> request)
    {
        return new Request(request);
    }

    public void cancel()
    {
        request.cancel();
    }
}
