package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Synchronizes actions at specific intervals.
 */
public final class IntervalSynchronizer
{

    /**
     * The interval of synchronization between 2 actions.
     */
    private long intervalMillis;

    /**
     * The last time the lock was unlocked.
     */
    private long lastUnlockMillis;

    /**
     * Indicates the status of the lock.
     */
    private AtomicBoolean locked;

    /**
     * Public constructor.
     *
     * @param intervalMillis The interval of synchronization between 2 actions.
     */
    public IntervalSynchronizer(long intervalMillis)
    {
        this.intervalMillis = intervalMillis;
        this.locked = new AtomicBoolean(false);
    }

    /**
     * Leverages {@link AtomicBoolean} in order to set the lock status with respect to time and
     * checks if its allowed to lock.
     *
     * @return true if its allowed to lock and false otherwise.
     */
    public boolean tryLock()
    {
        // Succeeds for one caller at a time, and only when strictly more than intervalMillis has
        // passed since the last unlock. Example: interval 1000 and unlock at 5000: a try at 5800
        // fails, one at 6001 succeeds.
        if (locked.compareAndSet(false, true))
        {
            if (System.currentTimeMillis() - lastUnlockMillis > intervalMillis)
            {
                return true;
            }
            else
            {
                // Releases the flag taken above so a later call can try again.
                locked.set(false);
            }
        }
        return false;
    }

    /**
     * Set the last unlock timestamp and the lock status to false.
     */
    public void unlock()
    {
        locked.set(false);
        lastUnlockMillis = System.currentTimeMillis();
    }

    /**
     * Reset the status of the Synchronizer.
     */
    public void reset()
    {
        locked.set(false);
        // Zero lets the next tryLock pass at once.
        lastUnlockMillis = 0;
    }

}
