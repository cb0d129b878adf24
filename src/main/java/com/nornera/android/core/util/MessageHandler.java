/*
 * Wraps one HandlerThread and its Handler so work can be posted to a named background thread.
 * start must come first: before it, and after stop, posts are silently dropped. A later start
 * creates a fresh thread.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Provides a HandlerThread infrastructure to execute/post messages
 */
public class MessageHandler
{

    private final String threadName;
    private boolean started;
    private HandlerThread thread;
    private Handler handler;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    public MessageHandler(String threadName)
    {
        this.threadName = threadName;
    }

    public MessageHandler(String threadName, Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        this.threadName = threadName;
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
    }

    public void start()
    {
        // Repeated start calls while running are ignored, so a caller can invoke start before
        // every post.
        if (!started)
        {
            thread = new HandlerThread(threadName);
            thread.start();
            handler = new Handler(thread.getLooper());
            if (uncaughtExceptionHandler != null)
            {
                thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
            }
            started = true;
        }
    }

    /**
     * The handler of the next thread that start creates.
     */
    public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
    }

    public Handler getHandler()
    {
        return handler;
    }

    public Looper getLooper()
    {
        // handler is null before the first start and after reset, so calling this then throws.
        return handler.getLooper();
    }

    public void postAtFrontOfQueue(Runnable r)
    {
        if (started)
        {
            handler.postAtFrontOfQueue(r);
        }
    }

    public void post(Runnable r)
    {
        if (started)
        {
            handler.post(r);
        }
    }

    public void postDelayed(Runnable r, long interval, TimeUnit unit)
    {
        if (started)
        {
            // Other units are converted to milliseconds, so 2 SECONDS becomes 2000.
            if (unit != TimeUnit.MILLISECONDS)
            {
                interval = unit.toMillis(interval);
            }
            handler.postDelayed(r, interval);
        }
    }

    public void stop()
    {
        if (started)
        {
            started = false;
            // quit discards messages still queued, including delayed ones.
            thread.quit();
        }
    }

    public void reset()
    {
        stop();
        // Keeps the old thread's name and clears handler; the next start creates and starts a
        // thread of its own.
        thread = new HandlerThread(thread.getName());
        handler = null;
    }

}
