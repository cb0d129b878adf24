package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Timer that triggers a given Runnable when a given amount of time has passed since the last refresh.
 */
public class ShutdownTimer
{
    private MessageHandler handler;
    private Runnable action;
    private Runnable checkTask;
    private long expiresAt;
    private long refreshInterval;
    /**
     * True while a check chain is pending, so refresh never starts a second chain.
     */
    private boolean scheduled;

    public ShutdownTimer( MessageHandler handler, Runnable action )
    {
        this.handler = handler;
        this.action = action;
        this.checkTask= new Runnable()
        {
            @Override
            public void run()
            {
                onTimerTick();
            }
        };
    }

    /**
     * Refreshes expiration moment, which will result in the given action being triggered after more
     * <code>interval</code> milliseconds have passed (and no other actions were scheduled).
     * @param interval Milliseconds since the last refresh in which the given action is not fired.
     */
    public synchronized void refresh( long interval )
    {
        this.expiresAt = SystemClock.elapsedRealtime() + interval;
        // Checks run at most every tenth of interval, but no more often than every 10 s. For
        // example, 60000 ms gives 10000 and 300000 ms gives 30000.
        this.refreshInterval = Math.max(interval/10, 10*1000);
        if ( !scheduled )
        {
            scheduled = true;
            // The first tick runs on the caller's thread and schedules the rest of the chain.
            onTimerTick();
        }
    }

    public synchronized void stop()
    {
        // The pending check is not cancelled. The next tick sees 0 and ends the chain without
        // firing.
        this.expiresAt = 0;
    }

    private synchronized void onTimerTick()
    {
        long timeRemaining = remainingTime();
        // expiresAt of 0 marks the timer as stopped.
        if ( expiresAt != 0 )
        {
            if ( timeRemaining > 0 )
            {
                scheduleCheck( timeRemaining, TimeUnit.MILLISECONDS );
            }
            else
            {
                // Cleared before firing, so one expiry triggers the action only once.
                expiresAt = 0;
                fire();
                scheduled = false;
            }
        }
        else
        {
            scheduled = false;
        }
    }

    private void scheduleCheck(long milliseconds, TimeUnit unit)
    {
        if ( handler != null )
        {
            handler.postDelayed( checkTask, milliseconds, unit );
        }
        else
        {
            ThreadPool.executeAt( checkTask, milliseconds, unit );
        }
    }

    private void fire()
    {
        if ( handler != null )
        {
            handler.post( action );
        }
        else
        {
            ThreadPool.execute( action );
        }
    }

    private long remainingTime()
    {
        // The cap makes a refresh that moves expiresAt later take effect at the next tick. With 60
        // s left and a 10 s cap, the next check is in 10 s.
        return Math.min( expiresAt - SystemClock.elapsedRealtime(), refreshInterval );
    }

}
