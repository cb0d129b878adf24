package com.nornera.android.core.communication;

import com.nornera.android.core.private_.Cancellable;

/**
 * The handle a caller gets for a request started in the background, to cancel it.
 */
public final class Request implements Cancellable
{
    private final Cancellable request;

    private Request(Cancellable request)
    {
        this.request = request;
    }

    public static Request get(final CommunicationRequest<?> request)
    {
        return new Request(new Cancellable()
        {
            @Override
            public void cancel()
            {
                request.cancel();
            }
        });
    }

    /**
     * The handle of a request that RequestExecutor (core.private_) started.
     */
    public static Request from(Cancellable request)
    {
        return new Request(request);
    }

    @Override
    public void cancel()
    {
        request.cancel();
    }
}
