package com.nornera.android.core.private_;

import com.nornera.android.core.communication.NetworkInfo;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.requests.HttpUrlConnectionRequest;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.NorneRaException;

/**
 * Runs request tasks on their executor through HttpUrlConnectionRequest (the one HTTP
 * implementation), resending those that fail with a RetryableError as their retry policy allows,
 * and ends each run in exactly one listener call unless it is cancelled first.
 */
public final class RequestExecutor
{
    private RequestExecutor()
    {
    }

    public static <T> Cancellable execute(RequestTask<T> task, final RequestListener<T> listener)
    {
        return submit(task, listener);
    }

    public static <T> Cancellable execute(RequestTask<T> task, final Callback<T> callback)
    {
        return submit(task, new RequestListener<T>()
        {
            @Override
            public void onSuccess(T result)
            {
                callback.onSuccess(result);
            }

            @Override
            public void onError(RequestError error)
            {
                callback.onError(error instanceof SendError ? (SendError) error : new SendError(error.getMessage(), error));
            }
        });
    }

    private static <T> Cancellable submit(final RequestTask<T> task, final RequestListener<T> listener)
    {
        final Call call = new Call();
        task.getExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                T result;
                try
                {
                    result = perform(task, call);
                }
                catch (RequestError error)
                {
                    if (!call.cancelled && listener != null)
                    {
                        listener.onError(error);
                    }
                    return;
                }
                if (!call.cancelled && listener != null)
                {
                    listener.onSuccess(result);
                }
            }
        });
        return call;
    }

    private static <T> T perform(RequestTask<T> task, Call call) throws RequestError
    {
        if (!task.isEnabled())
        {
            throw new SendError("Requests are disabled");
        }
        HttpRequest request;
        try
        {
            request = task.createRequest();
        }
        catch (RequestError e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw new UnexpectedError(t);
        }
        RetryPolicy policy = request.getRetryPolicy() != null ? request.getRetryPolicy() : task.getRetryPolicy();
        for (int attempt = 0; ; attempt++)
        {
            HttpUrlConnectionRequest httpRequest = new HttpUrlConnectionRequest(request, null);
            call.httpRequest = httpRequest;
            if (call.cancelled)
            {
                throw new SendError("The request was cancelled");
            }
            long start = System.currentTimeMillis();
            UrlResponse response = httpRequest.run();
            if (response == null)
            {
                throw new SendError("The request was cancelled");
            }
            reportOverview(task, request, response, start);
            if (response.isSuccessful())
            {
                try
                {
                    return task.parseResponse(response.getResponseBytes());
                }
                catch (RequestError e)
                {
                    throw e;
                }
                catch (Throwable t)
                {
                    throw new UnexpectedError(t);
                }
            }
            RequestError error = classify(response);
            if (!(error instanceof RetryableError) || error instanceof NoNetworkError || policy == null
                    || attempt >= policy.getMaxRetries())
            {
                throw error;
            }
            try
            {
                Thread.sleep(policy.getDelay(attempt));
            }
            catch (InterruptedException e)
            {
                throw new SendError("The request was cancelled");
            }
        }
    }

    /**
     * No network: NoNetworkError; no answer: NetworkError; 5xx: RetryableError; else SendError.
     */
    private static RequestError classify(UrlResponse response)
    {
        NorneRaException cause = response.getErrorReceived();
        int status = response.getStatusCode();
        String message = cause != null ? cause.getFormattedMessage() : "HTTP " + status;
        if (cause instanceof NetworkUnavailableException)
        {
            return new NoNetworkError();
        }
        if (status == 0)
        {
            return new NetworkError(message, cause);
        }
        if (status >= 500)
        {
            return new RetryableError(message, cause);
        }
        return new SendError(message, cause);
    }

    private static void reportOverview(RequestTask<?> task, HttpRequest request, UrlResponse response, long start)
    {
        try
        {
            task.onRequestOverview(new RequestOverview.Builder()
                    .request(request)
                    .response(response)
                    .timestamp(start)
                    .duration(System.currentTimeMillis() - start)
                    .networkInfo(new NetworkInfo(NetworkAccessTools.getActiveNetworkInfo(request.getContext())))
                    .build());
        }
        catch (Throwable ignored)
        {
            // a failing overview handler does not change the request's result
        }
    }

    private static final class Call implements Cancellable
    {
        volatile boolean cancelled;

        volatile HttpUrlConnectionRequest httpRequest;

        @Override
        public void cancel()
        {
            cancelled = true;
            HttpUrlConnectionRequest request = httpRequest;
            if (request != null)
            {
                request.cancel();
            }
        }
    }
}
