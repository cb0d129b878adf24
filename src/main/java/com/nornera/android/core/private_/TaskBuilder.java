package com.nornera.android.core.private_;

import com.nornera.android.core.Module;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.Task;
import com.nornera.android.core.util.ThreadPool;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;

/**
 * Runs a job on an executor, at once, after a delay or repeatedly. A job whose module is disabled
 * is skipped. After a successful run the success job runs.
 * <p/>
 * Usage: TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(job)
 * .withModule(module).submit();
 */
public class TaskBuilder implements Cancellable
{
    private static final String TAG = LogHelper.getTag(TaskBuilder.class);

    private Executor executor = TaskExecutors.background();

    private Job task;

    private Job successTask;

    private Module module;

    private ErrorHandler errorHandler;

    private Thread.UncaughtExceptionHandler exceptionHandler;

    private long delayMillis;

    private long intervalMillis;

    private volatile boolean cancelled;

    private ScheduledFuture<?> schedule;

    public static TaskBuilder create()
    {
        return new TaskBuilder();
    }

    public TaskBuilder withExecutor(Executor executor)
    {
        this.executor = executor;
        return this;
    }

    public TaskBuilder withTask(Job task)
    {
        this.task = task;
        return this;
    }

    public TaskBuilder onSuccess(Job successTask)
    {
        this.successTask = successTask;
        return this;
    }

    public TaskBuilder withModule(Module module)
    {
        this.module = module;
        return this;
    }

    public TaskBuilder withErrorHandler(ErrorHandler errorHandler)
    {
        this.errorHandler = errorHandler;
        return this;
    }

    public TaskBuilder withErrorHandler(Thread.UncaughtExceptionHandler exceptionHandler)
    {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    public TaskBuilder withDelay(long delayMillis)
    {
        this.delayMillis = delayMillis;
        return this;
    }

    public TaskBuilder withInterval(long intervalMillis)
    {
        this.intervalMillis = intervalMillis;
        return this;
    }

    /**
     * Hands the job to its executor, after the delay when one is set.
     */
    public Cancellable submit()
    {
        final Runnable runOnExecutor = new Runnable()
        {
            @Override
            public void run()
            {
                executor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runTask();
                    }
                });
            }
        };

        if (intervalMillis > 0)
        {
            schedule = ThreadPool.executeAtFixedRate(runOnExecutor, delayMillis, intervalMillis);
        }
        else if (delayMillis > 0)
        {
            schedule = ThreadPool.executeAt(runOnExecutor, delayMillis);
        }
        else
        {
            runOnExecutor.run();
        }
        return this;
    }

    @Override
    public void cancel()
    {
        cancelled = true;
        if (schedule != null)
        {
            schedule.cancel(false);
        }
    }

    private void runTask()
    {
        if (cancelled || (task instanceof Task && ((Task) task).isCancelled()))
        {
            return;
        }
        if (module != null && !module.isEnabled())
        {
            return;
        }

        try
        {
            task.run();
            if (successTask != null)
            {
                successTask.run();
            }
        }
        catch (Throwable error)
        {
            handleError(error);
        }
    }

    /**
     * The error handler comes first; what it throws, or the error when there is none, goes to the
     * uncaught-exception handler, else to the module.
     */
    private void handleError(Throwable error)
    {
        try
        {
            if (errorHandler != null)
            {
                try
                {
                    errorHandler.onError(error);
                    return;
                }
                catch (Throwable rethrown)
                {
                    error = rethrown;
                }
            }
            if (exceptionHandler != null)
            {
                exceptionHandler.uncaughtException(Thread.currentThread(), error);
            }
            else if (module != null)
            {
                module.uncaughtException(Thread.currentThread(), error);
            }
            else
            {
                LogHelper.logError(TAG, "Task failed", error);
            }
        }
        catch (Throwable handlerError)
        {
            LogHelper.logError(TAG, "Task error handler failed", handlerError);
        }
    }
}
