/*
 * Schedules a one-shot task on the ThreadPool scheduler after a random delay. When it runs, any
 * Throwable from the subclass work goes to onError. With debug enabled the delay is 2 to 4
 * seconds, otherwise 20 to 30.
 */
package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.LogHelper;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delays and runs a task with a random jitter
 */
public abstract class SaltedDelayedTask extends InvalidatableRunnable
{

    static final String TAG = LogHelper.getTag( SaltedDelayedTask.class );

    /**
     * Shared by all instances and read only when start computes the delay, so it must be set
     * before start to take effect.
     */
    private static AtomicBoolean debugEnabled = new AtomicBoolean( false );

    public static void setDebugEnabled( boolean enabled ){
        debugEnabled.set( enabled );
    }

    @Override
    public void invalidatableRun()
    {
        try
        {
            runDelayed();
        }
        catch ( Throwable error )
        {
            // Errors as well as exceptions go to onError rather than out of the scheduled run.
            onError( error );
        }
    }

    protected abstract void runDelayed();

    protected abstract void onError( Throwable throwable );

    protected SaltedDelayedTask()
    {
    }

    public void start( final String name )
    {
        int offset = debugEnabled.get() ? 2 : 20;
        int interval = debugEnabled.get() ? 2 : 10;
        // nextInt(interval + 1) yields 0 to interval inclusive, so 20 + 0..10 gives 20 to 30
        // seconds.
        long delay = offset + new Random().nextInt( interval + 1 ); // seconds

        if ( Environment.isCommunicationDebug() )
        {
            Log.i( TAG, "Scheduling task " + name + " in " + delay + " seconds" );
        }

        ThreadPool.executeAt( this, delay, TimeUnit.SECONDS );
    }

}
