package com.nornera.android.private_;

import android.os.SystemClock;

/**
 * Lets one request through at a time and at most one per window: tryAcquire succeeds when no
 * request is running and the window since the last one has passed. release() ends the running
 * request; the window still counts from its start.
 */
public class RequestLimiter
{
    private final long windowMillis;
    private boolean running;
    private long lastAcquired = -1;

    public RequestLimiter(long windowMillis)
    {
        this.windowMillis = windowMillis;
    }

    public synchronized boolean tryAcquire()
    {
        long now = SystemClock.elapsedRealtime();
        if (running || (lastAcquired >= 0 && now - lastAcquired < windowMillis))
        {
            return false;
        }
        running = true;
        lastAcquired = now;
        return true;
    }

    public synchronized void release()
    {
        running = false;
    }
}
