package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.private_.AppToken;
import com.nornera.android.private_.BatchRequestTask;
import com.nornera.android.private_.LoadCallback;

/**
 * Runs request tasks (RequestTask and its kinds, or any request builder) through Communication:
 * at once on the calling thread, or in the background with the result handed to a LoadCallback.
 */
public final class RequestExecutor
{
    private RequestExecutor()
    {
    }

    /**
     * Runs the task on the calling thread and returns its parsed response.
     */
    public static <T> T execute(HttpRequestBuilder<?> task) throws NorneRaException
    {
        return Communication.executeSync(task);
    }

    public static <T> T executeSync(HttpRequestBuilder<?> task) throws NorneRaException
    {
        return Communication.executeSync(task);
    }

    /**
     * Runs the task in the background (a BatchRequestTask on the pool that runs a few at a time);
     * the callback, if any, gets the parsed response or the error.
     */
    public static <T> CommunicationRequest<T> execute(HttpRequestBuilder<?> task, final LoadCallback<T> callback)
    {
        RequestListener<T> listener = new RequestListener<T>()
        {
            @Override
            public void onRequestFinished(T result)
            {
                if (callback != null)
                {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                if (callback != null)
                {
                    callback.onFailure(error);
                }
            }
        };
        return task instanceof BatchRequestTask
                ? Communication.<T>executeWithThreadLimit(task, listener)
                : Communication.<T>executeAsync(task, listener);
    }

    /**
     * What authenticates a task's request with these credentials (a task's getResultHandler).
     */
    public static AuthRequestBuilder<?> createResultHandler(Context context, AppToken credentials)
    {
        return Communication.getBaseAuthenticationBuilder(context, new AuthToken(credentials.getId(), credentials.getSecret()));
    }
}
