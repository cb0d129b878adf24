package com.nornera.android.core.private_;

/**
 * The handle of a request RequestExecutor started, to cancel it.
 */
public final class RequestResult implements Cancellable
{
    private final Cancellable request;

    private RequestResult(Cancellable request)
    {
        this.request = request;
    }

    public static RequestResult of(Cancellable request)
    {
        return new RequestResult(request);
    }

    @Override
    public void cancel()
    {
        request.cancel();
    }
}
