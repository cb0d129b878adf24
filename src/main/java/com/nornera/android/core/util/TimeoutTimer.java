/*
 * One-shot timer that runs a callback on the ThreadPool scheduler after a delay, and can be
 * paused, resumed, stopped and reset. The timer is itself the scheduled Runnable. run checks
 * running under the lock, so a pause or stop that gets there first keeps the callback from firing.
 * pause keeps the unused part of the delay, and resume restarts with only that part.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class TimeoutTimer implements Runnable
{

    private Runnable callback;
    private FutureTask<?> future;
    private boolean running;
    private boolean fired;
    private long remainingDelay;
    private long startedAt;

    public synchronized boolean start( @NonNull Runnable callable, long delay, @NonNull TimeUnit timeUnit )
    {
        // Ignored while running or when delay is 0 or less. pause keeps at least 1 ms, so resume
        // after the full delay has passed still runs the callback.
        if ( !running && delay > 0 )
        {
            this.callback = callable;
            this.running = true;
            this.fired = false;
            this.startedAt = SystemClock.elapsedRealtime();
            this.remainingDelay = timeUnit != TimeUnit.MILLISECONDS ? timeUnit.toMillis( delay ) : delay;
            this.future = (FutureTask<?>) ThreadPool.executeAt( this, this.remainingDelay, TimeUnit.MILLISECONDS );
            return true;
        }
        else
        {
            return false;
        }
    }

    public synchronized boolean pause()
    {
        if ( !running )
        {
            return false;
        }
        running = false;
        // cancel(false) does not interrupt a callback that is already running. run's check of
        // running covers a run that has not yet taken the lock.
        future.cancel( false );

        long timePassed = SystemClock.elapsedRealtime() - startedAt;
        // Time left is the stored delay minus the time since start. For example, 5000 ms started
        // 3200 ms ago leaves 1800. If the time has already passed, 1 ms remains.
        remainingDelay = Math.max( 1, remainingDelay - timePassed );
        return true;
    }

    public synchronized boolean resume()
    {
        // Restarts with the same callback and the remaining delay. It fails while running, and
        // after stop or reset, because remainingDelay is then 0 and start rejects it.
        return start( callback, remainingDelay, TimeUnit.MILLISECONDS );
    }

    public synchronized boolean reset()
    {
        if ( running )
        {
            return false;
        }
        else
        {
            // Allowed only when not running. Clearing fired lets isNotFiredAndStop succeed again.
            remainingDelay = 0;
            fired = false;
            startedAt = 0;
            return true;
        }
    }

    public synchronized boolean stop()
    {
        if ( !running )
        {
            return false;
        }
        else
        {
            if ( future != null )
            {
                future.cancel( false );
            }
            running = false;
            remainingDelay = 0;
            return true;
        }
    }

    @Override
    public void run()
    {
        synchronized ( this )
        {
            if ( running )
            {
                running = false;
                fired = true;
            }
            else
            {
                return;
            }
        }

        // Called after the lock is released, so other threads can query or restart the timer while
        // the callback runs.
        if ( callback != null )
        {
            callback.run();
        }
    }

    public synchronized boolean isNotFiredAndStop()
    {
        // Returns true and stops when the callback has not fired, which includes a timer never
        // started or already stopped. Returns false once run has marked it fired.
        boolean canStop = !fired;
        if ( canStop )
        {
            stop();
        }
        return canStop;
    }

    public synchronized boolean isRunning()
    {
        return running;
    }

    public synchronized boolean isFired()
    {
        return fired;
    }

}
