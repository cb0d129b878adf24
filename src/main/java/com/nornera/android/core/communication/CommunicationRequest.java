/*
 * Tracks the life of one request made from an HttpRequestBuilder, moving its state to RUNNING
 * through start, FINISHED through finish and CANCELED through cancel. Cancellation sticks: start
 * and finish never overwrite CANCELED. Cancelling also stops the attached Future and HttpRequest.
 * The state methods lock on the instance, so checks and changes from different threads do not
 * interleave.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.requests.HttpRequest;
import com.nornera.android.core.communication.util.LoadState;

import java.util.concurrent.Future;

public final class CommunicationRequest<T>
{

    private final HttpRequestBuilder<T> builder;

    /**
     * Starts as null, which isActive counts as active.
     */
    private LoadState state;

    private HttpRequest httpRequest;

    private Future<T> future;

    CommunicationRequest( HttpRequestBuilder<T> builder )
    {
        this.builder = builder;
    }

    /**
     * Also cancels an attached HttpRequest that has not finished, so the transfer stops even on a
     * normal finish. A request that was already cancelled keeps the CANCELED state.
     */
    public synchronized void finish()
    {
        if ( this.state != LoadState.CANCELED )
        {
            this.state = LoadState.FINISHED;
        }

        if ( this.httpRequest != null && !this.httpRequest.isFinished() )
        {
            httpRequest.cancel();
        }
    }

    public synchronized boolean isActive()
    {
        return !( this.state == LoadState.CANCELED || this.state == LoadState.FINISHED );
    }

    public synchronized boolean isCanceled()
    {
        return this.state == LoadState.CANCELED;
    }

    /**
     * The check and the finish run under one lock. When several threads call this, only the first
     * sees true, because later callers find the state FINISHED or CANCELED.
     */
    public synchronized boolean isActiveAndFinish()
    {
        boolean active = isActive();
        if ( active )
        {
            finish();
        }
        return active;
    }

    public synchronized void start()
    {
        if ( this.state != LoadState.CANCELED )
        {
            this.state = LoadState.RUNNING;
        }
    }

    /**
     * Order: mark the state, interrupt the Future, cancel the HTTP request, then wake any threads
     * waiting on this object's monitor.
     */
    public synchronized void cancel()
    {
        this.state = LoadState.CANCELED;

        if ( this.future != null )
        {
            this.future.cancel( true );
        }

        if ( this.httpRequest != null )
        {
            this.httpRequest.cancel();
        }

        synchronized ( this )
        {
            notifyAll();
        }
    }

    public HttpRequestBuilder<T> getBuilder()
    {
        return builder;
    }

    public HttpRequest getHttpRequest()
    {
        return httpRequest;
    }

    public synchronized void setHttpRequest( HttpRequest httpRequest )
    {
        this.httpRequest = httpRequest;
    }

    public synchronized void setFuture( Future<T> future )
    {
        this.future = future;

        // If cancel ran before a Future was attached, it had nothing to stop, so a late-attached
        // Future is cancelled here at once.
        if ( this.state == LoadState.CANCELED && future != null )
        {
            future.cancel( true );
        }
    }
}
