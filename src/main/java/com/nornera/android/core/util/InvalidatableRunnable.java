package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Runnable whose body is skipped if invalidated before run marks it running.
 * invalidateOrWaitIfRunning either cancels a pending run or blocks until a started one finishes.
 */
public abstract class InvalidatableRunnable implements Runnable
{

    private boolean invalidated;
    private long timestamp;
    private boolean running;
    private boolean finished;

    // Using a lock to guarantee an invalidate waits for run to finish it's execution
    // and a run doesn't start until a previous invalidate command is fully processed
    private ReentrantLock runLock;

    protected InvalidatableRunnable()
    {
        this.timestamp = SystemClock.elapsedRealtime();
        this.runLock = new ReentrantLock();
    }

    public abstract void invalidatableRun();

    @Override
    public void run()
    {

        try
        {
                    //Using a synchronized block because invalidated is used also in invalidate,
                    // and that method can wait for the run to release the lock
            synchronized (this){
                if (!this.invalidated)
                {
                    // Decided before runLock is taken: once running is set, a later invalidation
                    // no longer cancels this run.
                    this.running = true;
                }
            }

            // Using a lock guarantees run doesn't run while
            // an invalidate command is running.
            this.runLock.lock();

            if (this.running)
            {
                invalidatableRun();
            }

            synchronized (this)
            {
                this.running = false;
                // finished is set even when the body was skipped, so an invalidated runnable also
                // reports finished.
                this.finished = true;
            }

        }
        finally
        {
            // If not gracefully unlocked in a previous moment, and still holds the lock
            if (this.runLock.isHeldByCurrentThread())
            {
                this.runLock.unlock();
            }

        }


    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public long getTimestamp(){
        return this.timestamp;
    }

    /**
     * Only cancels a run that has not yet marked itself running; it never waits.
     */
    public synchronized void invalidate()
    {
        this.invalidated = true;
    }

    public boolean isRunning()
    {
        return this.running;
    }

    public boolean isFinished()
    {
        return this.finished;
    }

    public void invalidateOrWaitIfRunning()
    {
        try
        {
            // Wait for current run command to finish
            // or wait for a previous invalidate to finish
            runLock.lock();

            synchronized (this)
            {
                // Holding runLock means no body is executing; a runnable already running or
                // finished is left alone.
                if(!this.running && !this.finished)
                    this.invalidated = true;

            }
        }
        finally
        {
            // If not gracefully unlocked in a previous moment, and still holds the lock
            if(this.runLock.isHeldByCurrentThread())
            {
                this.runLock.unlock();
            }

        }
    }

}
