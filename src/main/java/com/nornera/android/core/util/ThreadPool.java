/*
 * Holds the shared executors: an unbounded pool for general work, a bounded pool for limited work,
 * a single-thread scheduler for delayed and periodic tasks, and a Handler for the main thread. The
 * static initializer creates all of them when the class loads. waitForThreadsToFinish shuts down
 * the three executors and creates fresh ones. The main-thread helpers either run a command inline
 * or post it through the Handler, depending on the calling thread.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool
{

    // Fields -------------------------------------------------------------------------------------

    private static ThreadPoolExecutor mainPool;
    private static ThreadPoolExecutor imageLoaderPool;
    private static ScheduledExecutorService scheduler;
    private static Handler mainHandler;

    /**
     * Joined with a suffix to name the thread factory of each pool.
     */
    private static String threadNamePrefix = "NorneRa";

    // Constructor --------------------------------------------------------------------------------

    /**
     * Utility class private constructor.
     */
    private ThreadPool()
    {
    }

    // Public methods -----------------------------------------------------------------------------

    public static void execute( Runnable command, boolean limited )
    {
        // Limited work goes to imageLoaderPool, where overflow is queued instead of rejected.
        // Other work goes to mainPool.
        if ( limited )
        {
            imageLoaderPool.execute( command );
        }
        else
        {
            mainPool.execute( command );
        }
    }

    public static void execute( final Runnable command )
    {
        // submit, unlike execute, captures any exception in the discarded Future, so a failing
        // command ends silently.
        mainPool.submit( command );
    }

    public static void execute( final Runnable command, final Thread.UncaughtExceptionHandler handler )
    {
        // The wrapper passes any Throwable to handler on the pool thread instead of leaving it in
        // the Future.
        mainPool.submit( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    command.run();
                }
                catch ( Throwable e )
                {
                    handler.uncaughtException( Thread.currentThread(), e );
                }

            }
        } );
    }

    public static <T> Future<T> submit( Callable<T> command )
    {
        return submit( command, false );
    }

    public static <T> Future<T> submit( Callable<T> command, boolean limited )
    {
        if ( limited )
        {
            return imageLoaderPool.submit( command );
        }
        else
        {
            return mainPool.submit( command );
        }
    }

    public static void executeInBackground( Runnable command )
    {
        // From the main thread the command moves to mainPool; from any other thread it runs inline
        // and synchronously.
        if ( Validator.isMainThread() )
        {
            execute( command );
        }
        else
        {
            command.run();
        }
    }

    public static void executeInMain( Runnable command )
    {
        // Off the main thread it is posted to the Handler; on the main thread it runs inline.
        if ( !Validator.isMainThread() )
        {
            executeInMainAt( command, 0, TimeUnit.MILLISECONDS );
        }
        else
        {
            command.run();
        }
    }

    public static void postOnMain( Runnable command )
    {
        // Always posts, even from the main thread, so the command runs after the current message
        // finishes.
        executeInMainAt( command, 0, TimeUnit.MILLISECONDS );
    }

    public static void executeInMainAt( Runnable command, long delay, TimeUnit timeUnit )
    {
        // Converts to milliseconds, for example 2 SECONDS becomes 2000. A delay of zero or less
        // posts without delay.
        if ( timeUnit != TimeUnit.MILLISECONDS )
        {
            delay = timeUnit.toMillis( delay );
        }

        if ( delay > 0 )
        {
            mainHandler.postDelayed( command, delay );
        }
        else
        {
            mainHandler.post( command );
        }
    }

    public static ScheduledFuture<?> executeAt( Runnable command, long delay, TimeUnit timeUnit )
    {
        // All scheduled commands share one thread, so a slow one delays the rest.
        return scheduler.schedule( command, delay, timeUnit );
    }

    public static ScheduledFuture<?> executeAt( Runnable command, long delayInMillis )
    {
        return scheduler.schedule( command, delayInMillis, TimeUnit.MILLISECONDS );
    }

    public static ScheduledFuture<?> executeAtFixedRate( Runnable command, long initialDelayInMillis, long periodInMillis )
    {
        return scheduler.scheduleAtFixedRate( command, initialDelayInMillis, periodInMillis, TimeUnit.MILLISECONDS );
    }

    private static void createExecutors()
    {
        // With no core threads and a SynchronousQueue, each task takes an idle thread or a new
        // one, without limit. Idle threads end after 60 seconds.
        mainPool = new ThreadPoolExecutor( 0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new NamedThreadFactory(
                threadNamePrefix + "_MainPool" ) );

        // After 2 running threads, tasks queue until 2 are waiting. More tasks add threads up to
        // 6. Beyond that, the rejection handler queues them anyway.
        imageLoaderPool = new ThreadPoolExecutor( 2, 6, 60L, TimeUnit.SECONDS, new LimitedOfferQueue<Runnable>(), new NamedThreadFactory(
                threadNamePrefix + "_ImageLoader" ), new BlockingRejectionHandler() );

        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    private static void initialize()
    {
        createExecutors();
        // Created once and kept across waitForThreadsToFinish, unlike the executors.
        mainHandler = new Handler( Looper.getMainLooper() );
    }

    public static void waitForThreadsToFinish() throws InterruptedException
    {
        // shutdownNow interrupts running tasks and drops queued ones. Each executor then gets up
        // to 1 second to end before the next one is shut down.
        mainPool.shutdownNow();
        mainPool.awaitTermination( 1000, TimeUnit.MILLISECONDS );

        imageLoaderPool.shutdownNow();
        imageLoaderPool.awaitTermination( 1000, TimeUnit.MILLISECONDS );

        scheduler.shutdownNow();
        scheduler.awaitTermination( 1000, TimeUnit.MILLISECONDS );

        // Fresh executors replace the old ones, so the class stays usable afterwards.
        createExecutors();
    }

    public static ThreadPoolExecutor cacheExecutor()
    {
        // Returns a new executor on each call; nothing here keeps or shuts it down. With an
        // unbounded LinkedBlockingQueue it stays at its one core thread.
        return new ThreadPoolExecutor( 1, 5, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(
                threadNamePrefix + "_Cache" ) );
    }

    private static class BlockingRejectionHandler implements RejectedExecutionHandler
    {
        public void rejectedExecution( Runnable r, ThreadPoolExecutor executor )
        {
            try
            {
                // LinkedBlockingQueue.put does not go through the overridden offer, so the task is
                // queued. If interrupted, the task is dropped and the interrupt flag is restored.
                executor.getQueue().put( r );
            }
            catch ( InterruptedException e )
            {
                Thread.currentThread().interrupt();
            }
        }

    }

    private static class LimitedOfferQueue<T> extends LinkedBlockingQueue<T>
    {
        @Override
        public boolean offer( @NonNull T t )
        {
            // Accepts while 0 or 1 tasks are waiting. A refusal makes the executor add threads up
            // to its maximum.
            return size() <= 1 && super.offer( t );
        }
    }

    static
    {
        initialize();
    }

}
