/*
 * Delivers events to subscribers on a fixed pool of worker threads plus optional exclusive
 * threads, one per source. Registration and fan-out are posted to the first pool thread, which is
 * the only place in this class where the subscriber map is read or written. Each delivery or
 * scheduled task then runs on the thread that getQueue picks for its source name, so a source
 * keeps the same thread once assigned unless it later gets an exclusive one. Any Throwable from a
 * handler or task becomes an ExceptionEvent published through the same bus, and uncaught errors go
 * to the optional ErrorLogger.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModule;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.WorkerThread;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An {@link EventManager} that relays {@link Event}s to {@link EventHandler}s that have subscribed
 * to them. Events are published on a default thread and handled on worker threads.
 */
public class ThreadedEventBus
        implements EventManager, Thread.UncaughtExceptionHandler
{

    @VisibleForTesting
    static final String TAG = LogHelper.getTag(ThreadedEventBus.class);
    /**
     * Size of the shared pool; getQueue spreads sources over it by index modulo this count.
     */
    private static final int THREAD_COUNT = 2;
    /**
     * Alias of threads[0]. It carries all subscribe, unsubscribe and publish bookkeeping and also
     * takes round-robin task load like any other pool thread.
     */
    private final WorkerThread defaultThread;

    /**
     * Maps a source name to its dedicated thread; a source found here bypasses the round-robin
     * pool in getQueue.
     */
    @VisibleForTesting
    final ConcurrentHashMap<String, WorkerThread> exclusiveThreads;

    @VisibleForTesting
    final WorkerThread[] threads;

    /**
     * Plain HashMap with HashSet values, kept consistent by touching it only from tasks posted to
     * defaultThread.
     */
    @VisibleForTesting
    final Map<Class<? extends Event>, Set<EventSubscriber>> subscribers;
    /**
     * Maps a source name to the index it was given; reading that index modulo THREAD_COUNT keeps a
     * source on the same pool thread.
     */
    @VisibleForTesting
    final ConcurrentHashMap<String, Integer> threadAssignments;
    private int nextThreadIndex;
    private ErrorLogger errorReporter;

    public ThreadedEventBus(Context context)
    {
        ContextHolder.setContext(context);

        threads = new WorkerThread[THREAD_COUNT];

        for(int i = 0; i < THREAD_COUNT; i++)
        {
            // Threads are created with this bus passed as their exception handler but are not
            // launched until start.
            threads[i] = new WorkerThread("EventStreamThread" + i, this);
        }

        defaultThread = threads[0];

        exclusiveThreads = new ConcurrentHashMap<>();
        threadAssignments = new ConcurrentHashMap<>();
        nextThreadIndex = 0;

        subscribers = new HashMap<>();
    }

    @Override
    public void setErrorLogger(ErrorLogger errorLogger)
    {
        this.errorReporter = errorLogger;
    }

    @Override
    public synchronized void start()
    {
        // Launches the pool and any exclusive threads registered so far.
        for(WorkerThread thread : threads)
        {
            thread.launch();
        }

        for(WorkerThread thread : exclusiveThreads.values())
        {
            thread.launch();
        }
    }

    @Override
    public void subscribe(final Class<? extends Event> eventType, final EventSubscriber subscriber)
    {
        defaultThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                Set<EventSubscriber> subscribersOfType = subscribers.get(eventType);

                if(subscribersOfType == null)
                {
                    // The set is created on the first subscription for a type; HashSet ignores a
                    // second subscription of an equal subscriber.
                    subscribersOfType = new HashSet<>();
                    subscribers.put(eventType, subscribersOfType);
                }

                subscribersOfType.add(subscriber);
            }
        });
    }

    @Override
    public void unsubscribe(final Class<? extends Event> eventType, final EventSubscriber subscriber)
    {
        defaultThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                Collection<EventSubscriber> subscribersOfType = subscribers.get(eventType);

                if(subscribersOfType == null)
                {
                    // Unsubscribing from a type that has no subscribers does nothing.
                    return;
                }

                // Remove the subscriber
                subscribersOfType.remove(subscriber);

                // Remove the subscriber set if it's empty
                if(subscribersOfType.isEmpty())
                {
                    // Dropping the empty set keeps containsKey in the publish methods false for
                    // types nobody listens to.
                    subscribers.remove(eventType);
                }
            }
        });
    }

    @Override
    public void requestExclusiveThread(@NonNull String source)
    {
        if(!exclusiveThreads.containsKey(source))
        {
            // The new thread is launched at once. Once stored, it takes precedence in getQueue
            // over any pool assignment the source already had.
            WorkerThread exclusiveThread = new WorkerThread("EventStreamExclusiveThread", this);
            exclusiveThread.launch();
            exclusiveThreads.put(source, exclusiveThread);
        }
    }

    @Override
    public void publish(final Event event)
    {
        defaultThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Lookup uses the exact runtime class, so subscribers of a supertype or interface
                // do not receive subclass events.
                Class<? extends Event> eventType = event.getClass();

                if(subscribers.containsKey(eventType))
                {
                    for(EventSubscriber subscriber : subscribers.get(eventType))
                    {
                        // Each subscriber gets its own task, so one handler's exception is caught
                        // inside that task and does not stop delivery to the rest.
                        threadForSubscriber(subscriber).post(
                                createTask(subscriber.getHandler(), subscriber.getModule(),
                                        event));
                    }
                }
            }
        });
    }

    @Override
    public void publishToSubscribers(final Event event,
                                     final Collection<? extends EventSubscriber> subscribersToNotify)
    {
        defaultThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Copying into a HashSet merges the given subscribers with the registered ones, so
                // a subscriber present in both is notified once; the given ones are notified even
                // when nobody subscribed to the type.
                Set<EventSubscriber> subscribersOfEvent = new HashSet<>(subscribersToNotify);
                Class<? extends Event> eventType = event.getClass();

                if(subscribers.containsKey(eventType))
                {
                    subscribersOfEvent.addAll(subscribers.get(eventType));
                }

                for(EventSubscriber subscriber : subscribersOfEvent)
                {
                    threadForSubscriber(subscriber).post(
                            createTask(subscriber.getHandler(), subscriber.getModule(),
                                    event));
                }
            }
        });
    }

    @Override
    public void publishToSubscribersOf(final TriggerEvent event,
                                       final Collection<? extends EventSubscriber> subscribersToNotify)
    {
        defaultThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                for(EventSubscriber subscriber : subscribersToNotify)
                {
                    if(subscriber == null)
                    {
                        continue;
                    }
                    // Unlike the other publish methods, this one ignores registered subscribers,
                    // casts each handler to BoundHandler and calls handle instead of onEvent.
                    threadForSubscriber(subscriber).post(
                       createHandlerTask((BoundHandler) subscriber.getHandler(), subscriber.getModule(), event));
                }
            }
        });
    }

    @Override
    public void scheduleTask(@NonNull String sourceClass, @NonNull final SdkModule module,
                             @NonNull final Runnable task)
    {
        // The queue is chosen now, on the caller's thread, not when the task runs.
        WorkerThread queue = getQueue(sourceClass);

        queue.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    task.run();
                }
                catch(Throwable e)
                {
                    // A failing task is reported under the module passed in, and the exception
                    // event goes through publish like any other event.
                    publish(new ExceptionEvent(Thread.currentThread(), e, module));
                }
            }
        });
    }

    @Override
    public synchronized WorkerThread getQueue(@NonNull String source)
    {
        // Exclusive threads are checked first. With fresh state, sources A, B and C get indices 0,
        // 1 and 2 and land on threads 0, 1 and 0; a later call for B reads index 1 and returns
        // thread 1 again.
        if(exclusiveThreads.containsKey(source))
        {
            return exclusiveThreads.get(source);
        }
        else if(threadAssignments.containsKey(source))
        {
            int threadIdx = threadAssignments.get(source);
            return threads[threadIdx % THREAD_COUNT];
        }
        else
        {
            threadAssignments.put(source, nextThreadIndex);
            return threads[nextThreadIndex++ % THREAD_COUNT];
        }
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable)
    {
        // Errors are dropped when no ErrorLogger has been set.
        if(errorReporter != null)
        {
            errorReporter.logError(TAG, throwable);
        }
    }

    private WorkerThread threadForSubscriber(EventSubscriber subscriber)
    {
        // The subscriber's source name, not its event type, picks the thread.
        return getQueue(subscriber.getSource());
    }

    private <T extends Event, U extends TriggerEvent> Runnable createHandlerTask(
            @NonNull final BoundHandler<T, U> handler, @NonNull final SdkModule module,
            final U event)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    handler.handle(event);
                }
                catch(Throwable e)
                {
                    publish(new ExceptionEvent(Thread.currentThread(), e, module));
                }
            }
        };
    }

    private <T extends Event> Runnable createTask(EventHandler<T> handler,
                                                  @NonNull final SdkModule module,
                                                  final T event)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    handler.onEvent(event);
                }
                catch(Throwable e)
                {
                    publish(new ExceptionEvent(Thread.currentThread(), e, module));
                }
            }
        };
    }

    @Override
    public void stop()
    {
        // Shuts down the pool and the exclusive threads; the maps and subscriber registrations are
        // left as they are.
        for(WorkerThread thread : threads)
        {
            thread.shutdown();
        }

        for(WorkerThread thread : exclusiveThreads.values())
        {
            thread.shutdown();
        }
    }
}
