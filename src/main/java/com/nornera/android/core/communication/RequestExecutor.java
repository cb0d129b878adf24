package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.exception.TimeoutException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.private_.AppToken;
import com.nornera.android.private_.AuthorizationException;
import com.nornera.android.private_.BatchRequestTask;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.private_.NetworkException;
import com.nornera.android.private_.RequestTimeoutException;
import com.nornera.android.core.util.ThreadPool;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs request tasks (RequestTask and its kinds, or any request builder) through Communication:
 * at once on the calling thread, or in the background with the result handed to a LoadCallback.
 */
public final class RequestExecutor
{
    /**
     * The allowed connections of a task that may use any connection.
     */
    public static final int ANY_CONNECTION = 0;

    private RequestExecutor()
    {
    }

    /**
     * Runs the task on the calling thread and returns its parsed response.
     */
    public static <T> T execute(HttpRequestBuilder<?> task) throws NorneRaException
    {
        try
        {
            return Communication.executeSync(task);
        }
        catch (NorneRaException e)
        {
            throw forTasks(e);
        }
    }

    public static <T> T executeSync(HttpRequestBuilder<?> task) throws NorneRaException
    {
        return execute(task);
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
                    callback.onFailure(forTasks(error));
                }
            }
        };
        return task instanceof BatchRequestTask
                ? Communication.<T>executeWithThreadLimit(task, listener)
                : Communication.<T>executeAsync(task, listener);
    }

    /**
     * Like execute(task, callback), within a time limit in seconds (0 for none): a task still
     * running then is cancelled and the callback gets a RequestTimeoutException instead. Callers
     * allow ANY_CONNECTION, which sets no limit on the connection used.
     */
    public static <T> CommunicationRequest<T> execute(HttpRequestBuilder<?> task, final LoadCallback<T> callback,
                                                      int timeoutSeconds, int allowedConnections)
    {
        if (timeoutSeconds <= 0)
        {
            return execute(task, callback);
        }
        final AtomicBoolean answered = new AtomicBoolean();
        final CommunicationRequest<?>[] request = new CommunicationRequest<?>[1];
        final int limit = timeoutSeconds;
        final ScheduledFuture<?> timer = ThreadPool.executeAt(new Runnable()
        {
            @Override
            public void run()
            {
                if (answered.compareAndSet(false, true))
                {
                    if (request[0] != null)
                    {
                        request[0].cancel();
                    }
                    if (callback != null)
                    {
                        callback.onFailure(new RequestTimeoutException("No answer within " + limit + " s"));
                    }
                }
            }
        }, timeoutSeconds, TimeUnit.SECONDS);
        CommunicationRequest<T> started = execute(task, new LoadCallback<T>()
        {
            @Override
            public void onSuccess(T result)
            {
                if (answered.compareAndSet(false, true))
                {
                    timer.cancel(false);
                    if (callback != null)
                    {
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onFailure(NorneRaException error)
            {
                if (answered.compareAndSet(false, true))
                {
                    timer.cancel(false);
                    if (callback != null)
                    {
                        callback.onFailure(error);
                    }
                }
            }
        });
        request[0] = started;
        return started;
    }

    /**
     * A failure of Communication under the names the tasks' callers read: credentials the backend
     * refused (AuthorizationException), no answer in time (RequestTimeoutException) or none at all
     * (NetworkException).
     */
    private static NorneRaException forTasks(NorneRaException error)
    {
        if (error instanceof UnauthorizedException)
        {
            return new AuthorizationException(error.getMessage(), error);
        }
        if (error instanceof TimeoutException)
        {
            return new RequestTimeoutException(error.getMessage(), error);
        }
        if (error instanceof com.nornera.android.core.communication.exception.NetworkException)
        {
            return new NetworkException(error.getMessage(), error);
        }
        return error;
    }

    /**
     * What authenticates a task's request with these credentials (a task's getResultHandler).
     */
    public static AuthRequestBuilder<?> createResultHandler(Context context, AppToken credentials)
    {
        return Communication.getBaseAuthenticationBuilder(context, new AuthToken(credentials.getId(), credentials.getSecret()));
    }
}
