package com.nornera.android.core.communication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;

import java.util.concurrent.CountDownLatch;

/**
 * A request listener a test waits on; while waiting it runs what was posted to the main thread.
 */
public class Await<T> implements RequestListener<T>
{
    private final CountDownLatch done = new CountDownLatch(1);

    private volatile T result;

    private volatile NorneRaException error;

    @Override
    public void onRequestFinished(T response)
    {
        result = response;
        done.countDown();
    }

    @Override
    public void onRequestFailed(NorneRaException error)
    {
        this.error = error;
        done.countDown();
    }

    /**
     * The result; fails the test when the request failed or took over 5 s.
     */
    public T result() throws Exception
    {
        await();
        if (error != null)
        {
            throw new AssertionError("The request failed", error);
        }
        return result;
    }

    public NorneRaException error() throws Exception
    {
        await();
        if (error == null)
        {
            throw new AssertionError("The request succeeded: " + result);
        }
        return error;
    }

    public boolean isDone()
    {
        return done.getCount() == 0;
    }

    private void await() throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (done.getCount() > 0)
        {
            throw new AssertionError("No answer within 5 s");
        }
    }
}
