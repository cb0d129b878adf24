package com.nornera.android.private_;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Waits for a number of parts of a job: onComplete() runs once the count set last has been counted
 * down to zero (at once when it is zero).
 */
public abstract class CompletionCounter
{
    private final AtomicInteger remaining = new AtomicInteger();

    protected abstract void onComplete();

    public void setCount(int count)
    {
        remaining.set(count);
        if (count <= 0)
        {
            onComplete();
        }
    }

    public void countDown()
    {
        if (remaining.decrementAndGet() == 0)
        {
            onComplete();
        }
    }
}
