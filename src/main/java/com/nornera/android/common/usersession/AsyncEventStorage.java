/*
 * Wraps an EventStorage so that each read, write or delete runs as a job on the background
 * executor instead of on the calling thread. Store and delete results come back through
 * BooleanCallback, and read results come back through ListCallback. Every job registers its own
 * ErrorHandler and also the uncaught-exception handler taken from the Builder. Calls are submitted
 * independently of one another, so this class imposes no order between them. The Builder needs
 * both the storage and the handler, because build() validates both.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.data.local.Storage;
import com.nornera.android.core.private_.Event;
import com.nornera.android.core.private_.EventStorage;
import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.StoredEvent;
import com.nornera.android.core.util.Validator;

import java.util.List;

public class AsyncEventStorage
{

    /**
     * Exposed for tests, and read by every job on the background thread.
     */
    @VisibleForTesting
    public EventStorage storage;
    /**
     * Passed to every submitted task as an extra error handler, including the tasks that have no
     * callback.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    @VisibleForTesting
    protected AsyncEventStorage(Builder builder)
    {
        storage = builder.storage;
        uncaughtExceptionHandler = builder.uncaughtExceptionHandler;
    }

    /**
     * The result is true only when storage.deleteEvent reports exactly one deleted row. A null
     * callback means the result is simply dropped.
     */
    public void deleteEvent(@NonNull final Event event, final BooleanCallback callback)
    {
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    public void run()
                    {
                        int deletedRows = storage.deleteEvent(event);
                        if (callback != null)
                        {
                            // For example, 1 deleted row gives true, while 0 rows (no matching
                            // event) or 2 rows both give false.
                            callback.onResult(deletedRows == 1);
                        }
                    }

                })
                .withErrorHandler(new ErrorHandler()
                {
                    public void onError(Throwable throwable)
                    {
                        // A failure is reported as false, so a caller waiting on the callback
                        // still gets an answer.
                        if (callback != null)
                        {
                            callback.onResult(false);
                        }
                    }
                })
                .withErrorHandler(uncaughtExceptionHandler)
                .submit();
    }

    /**
     * The callback gets true only when the event was stored and the storage is not full.
     */
    public void storeEvent(@NonNull final Event event, final BooleanCallback callback)
    {
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    public void run()
                    {
                        // Any result code other than Storage.SUCCESS, such as a full storage, ends
                        // up as false.
                        int result = storage.storeEvent(event);
                        if (callback != null)
                        {
                            callback.onResult(result == Storage.SUCCESS);
                        }
                    }

                })
                .withErrorHandler(new ErrorHandler()
                {
                    public void onError(Throwable throwable)
                    {
                        if (callback != null)
                        {
                            callback.onResult(false);
                        }
                    }
                })
                .withErrorHandler(uncaughtExceptionHandler)
                .submit();
    }

    /**
     * Delivers the stored entries through onEventIds, not onEvents. When the job throws,
     * onEventIds receives null, so a callback has to tell null apart from an empty list.
     */
    public void getAllEvents(final ListCallback callback)
    {
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    public void run()
                    {
                        List<StoredEvent> allEvents = storage.getAllEvents();
                        if (callback != null)
                        {
                            callback.onEventIds(allEvents);
                        }
                    }

                })
                .withErrorHandler(new ErrorHandler()
                {
                    public void onError(Throwable throwable)
                    {
                        if (callback != null)
                        {
                            callback.onEventIds(null);
                        }
                    }
                })
                .withErrorHandler(uncaughtExceptionHandler)
                .submit();
    }

    /**
     * Loads the events with the given ids and delivers them through onEvents. The ids list is read
     * later on the background thread, so the caller must not change it after this call.
     */
    public void getEvents(@NonNull final List<String> ids, final ListCallback callback)
    {
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    public void run()
                    {
                        List<Event> allEvents = storage.getEvents(ids);
                        if (callback != null)
                        {
                            callback.onEvents(allEvents);
                        }
                    }

                })
                .withErrorHandler(new ErrorHandler()
                {
                    public void onError(Throwable throwable)
                    {
                        if (callback != null)
                        {
                            callback.onEvents(null);
                        }
                    }
                })
                .withErrorHandler(uncaughtExceptionHandler)
                .submit();
    }

    /**
     * Has no callback: a failure reaches only the uncaught-exception handler.
     */
    public void clearEvents()
    {
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    public void run()
                    {
                        storage.clearEvents();
                    }

                }).withErrorHandler(uncaughtExceptionHandler)
                .submit();
    }

    /**
     * Fire-and-forget, like clearEvents. The ids list is captured and read later on the background
     * thread.
     */
    public void deleteEvents(@NonNull final List<String> ids)
    {
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    public void run()
                    {
                        storage.deleteEvents(ids);
                    }

                }).withErrorHandler(uncaughtExceptionHandler)
                .submit();
    }

    public void removeEvents(final List<String> ids)
    {
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    public void run()
                    {
                        storage.removeEvents(ids);
                    }

                }).withErrorHandler(uncaughtExceptionHandler)
                .submit();
    }

    /**
     * Collects the storage and the exception handler. build() rejects a missing value for either
     * one through Validator.notNull.
     */
    public static class Builder
    {

        private EventStorage storage;
        private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

        public Builder setStorage(EventStorage storage)
        {
            this.storage = storage;
            return this;
        }

        public Builder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
        {
            this.uncaughtExceptionHandler = uncaughtExceptionHandler;
            return this;
        }

        public AsyncEventStorage build()
        {
            Validator.notNull(this.storage, "Storage");
            Validator.notNull(this.uncaughtExceptionHandler, "Uncaught Exception Handler");
            return new AsyncEventStorage(this);
        }
    }

    /**
     * Each request calls only one of these methods: getAllEvents uses onEventIds and getEvents
     * uses onEvents. Either method receives null when its job throws.
     */
    public interface ListCallback
    {
        void onEvents(@Nullable List<Event> events);
        void onEventIds(@Nullable List<StoredEvent> events);
    }

    /**
     * Carries the single outcome of a store or delete. False covers both a negative result and a
     * thrown error.
     */
    public interface BooleanCallback
    {
        void onResult(boolean result);
    }
}
