package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.TaskBuilder;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class represents a task that can be retried in case of failure.
 */
public abstract class RetryableTask extends Task
{
    static final String LOG_TAG = LogHelper.getTag(RetryableTask.class);

    private static final int DEFAULT_BASE_DELAY_SECONDS = 20;
    private static final int DEFAULT_JITTER_SECONDS = 10;

    private static final int FAST_BASE_DELAY_SECONDS = 2;
    private static final int FAST_JITTER_SECONDS = 2;

    /**
     * Static, so one switch changes the delay for every retryable task in the process.
     */
    private static AtomicBoolean fastRetry = new AtomicBoolean(false);

    public static void setFastRetry(boolean enabled)
    {
        fastRetry.set(enabled);
    }

    @Override
    public void run()
    {
        try
        {
            doWork();
        }
        catch (Throwable e)
        {
            // Any Throwable, including Errors, goes to onError. Nothing propagates to the
            // scheduler.
            onError(e);
        }
    }

    /**
     * Method in charge of executing the job logic of child classes
     */
    protected abstract void doWork();

    /**
     * Method that is called when a job encounters an error. Can be used for recovery logic.
     *
     * @param error the cause of the job error
     */
    protected abstract void onError(Throwable error);

    protected RetryableTask()
    {
        super();
    }

    /**
     * Helper method used to schedule a retryable job. The scheduled time to be run
     * is a base delay plus a random jitter.
     * @param tag an identifier of this job that can be used for debugging purposes
     */
    public void schedule(String tag)
    {
        int baseDelay = fastRetry.get() ? FAST_BASE_DELAY_SECONDS : DEFAULT_BASE_DELAY_SECONDS;
        int jitter = fastRetry.get() ? FAST_JITTER_SECONDS : DEFAULT_JITTER_SECONDS;

        // nextInt(jitter + 1) returns 0..jitter inclusive. The default delay is therefore 20–30 s
        // and the fast delay 2–4 s.
        long delay = baseDelay + new Random().nextInt((jitter + 1));

        if (Environment.isLogEnabled())
        {
            Log.i(LOG_TAG, "Scheduling task " + tag + " in " + delay + " seconds");
        }

        // The delay in seconds is converted to milliseconds, e.g. 25 s becomes 25000 ms.
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(this)
                .withDelay(TimeUnit.SECONDS.toMillis(delay))
                .submit();
    }
}
