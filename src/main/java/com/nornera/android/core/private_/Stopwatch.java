package com.nornera.android.core.private_;

import android.os.SystemClock;

/**
 * Measures elapsed milliseconds. It starts when created; start() starts it again and stop() fixes
 * the elapsed time.
 */
public class Stopwatch
{
    private long startTime;

    private long stopTime = -1;

    public Stopwatch()
    {
        start();
    }

    public void start()
    {
        startTime = SystemClock.elapsedRealtime();
        stopTime = -1;
    }

    public void stop()
    {
        stopTime = SystemClock.elapsedRealtime();
    }

    public long getElapsedTime()
    {
        return (stopTime >= 0 ? stopTime : SystemClock.elapsedRealtime()) - startTime;
    }
}
