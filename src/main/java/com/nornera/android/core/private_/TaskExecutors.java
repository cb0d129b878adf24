package com.nornera.android.core.private_;

import com.nornera.android.core.util.NamedThreadFactory;
import com.nornera.android.core.util.ThreadPool;

import java.util.concurrent.Executor;

/**
 * Where tasks run: the shared background pool, one serial SDK thread, or the main thread.
 */
public final class TaskExecutors
{
    private static final Executor BACKGROUND = new Executor()
    {
        @Override
        public void execute(Runnable command)
        {
            ThreadPool.execute(command, false);
        }
    };

    private static final Executor SERIAL =
            java.util.concurrent.Executors.newSingleThreadExecutor(new NamedThreadFactory("NorneRa_Serial"));

    private static final Executor MAIN_THREAD = new Executor()
    {
        @Override
        public void execute(Runnable command)
        {
            ThreadPool.postOnMain(command);
        }
    };

    private TaskExecutors()
    {
    }

    public static Executor background()
    {
        return BACKGROUND;
    }

    public static Executor getSerialExecutor()
    {
        return SERIAL;
    }

    public static Executor mainThread()
    {
        return MAIN_THREAD;
    }
}
