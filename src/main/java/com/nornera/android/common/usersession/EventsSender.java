/*
 * Sends events for one pipeline, either right away through the API client's realtime queue or by
 * storing them for a later bulk upload. The scheduler's listener triggers an upload pass on the
 * stream queue. Stored ids are read, split into size-limited batches and sent one at a time; each
 * batch is deleted after success, and the outcome is reported back to the scheduler. A failed
 * store forces an upload pass that clears storage if sending fails.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.Event;
import com.nornera.android.core.private_.SendError;
import com.nornera.android.core.private_.StoredEvent;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EventsSender
{
    private static final String TAG_LOG = LogHelper.getTag(EventsSender.class);
    private static final String TAG = EventsSender.class.getSimpleName();

    private EventsApiClient apiClient;
    private AsyncEventStorage storage;
    private PeriodicRequestScheduler scheduler;
    private EventsConfig config;
    private EventManager stream;
    @VisibleForTesting
    NetworkListener sendTrigger;

    private EventsSender(Builder builder)
    {
        ContextHolder.setContext(builder.context);
        apiClient = builder.apiClient;
        storage = builder.storage;
        scheduler = builder.scheduler;
        config = builder.config;
        stream = builder.stream;
        sendTrigger = new NetworkListener()
        {
            @Override
            public void onUpdateRequested()
            {
                stream.scheduleTask(TAG, SdkModules.EVENTS_MODULE,new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sendStoredEvents(false);
                    }
                });
            }
        };
    }

    public void start()
    {
        scheduler.setListener(sendTrigger);
        scheduler.subscribe();
    }

    /**
     * Only calls update(false) on the scheduler. stopScheduler instead clears the listener and
     * unsubscribes.
     */
    public void pauseScheduler()
    {
        scheduler.update(false);
    }

    public void stopScheduler()
    {
        scheduler.clearListener();
        scheduler.unsubscribe();
    }

    /**
     * Sends one event through the realtime queue, passing the force flag along. On error, the
     * event is first queued for storing when store-on-error is set, and then the caller's
     * listener, if any, is told. On success, only the listener is notified.
     */
    public void sendEvent(@NonNull final Event event, @NonNull final EventManagementOptions options)
    {
        final EventCallback listener = options.getListener();

        SingleEventApiClientRequest request = new SingleEventApiClientRequest(event,
                new EventCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        if (listener != null)
                        {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onError(SendError error)
                    {
                        if (options.isStoreOnError())
                        {
                            stream.scheduleTask(TAG, SdkModules.EVENTS_MODULE, new Runnable() {
                                @Override
                                public void run() {
                                    storeEvent(event, options);
                                }
                            });
                        }

                        if (listener != null)
                        {
                            listener.onError(error);
                        }
                    }
                });

        apiClient.enqueueRealtime(request, options.isForce());
    }

    /**
     * Storing is skipped only when persistence is disabled and the event is not forced. When
     * storage reports failure, an upload pass with clear-on-error runs, so a failed store leads to
     * flushing what is already stored.
     */
    public void storeEvent(@NonNull final Event event, @NonNull final EventManagementOptions options)
    {
        if (!isPersistenceEnabled() && !options.isForce())
        {
            return;
        }

        storage.storeEvent(event, new AsyncEventStorage.BooleanCallback()
        {
            @Override
            public void onResult(boolean succeeded)
            {
                if (!succeeded)
                {
                    stream.scheduleTask(TAG, SdkModules.EVENTS_MODULE, new Runnable() {
                        @Override
                        public void run() {
                            sendStoredEvents(true);
                        }
                    });
                }
            }
        });
    }

    public void deleteEvents(List<String> eventIds)
    {
        storage.removeEvents(eventIds);
    }

    /**
     * Reads only the stored ids and sizes; onEvents stays empty because this call gets its result
     * through onEventIds. No stored events counts as success for the scheduler; otherwise the ids
     * are batched and sent. Both outcomes continue on the stream queue.
     */
    private void sendStoredEvents(final boolean emptyStorageOnError)
    {
        storage.getAllEvents(new AsyncEventStorage.ListCallback()
        {
            @Override
            public void onEvents(@Nullable List<Event> events)
            {
            }

            @Override
            public void onEventIds(@Nullable final List<StoredEvent> storedEvents)
            {
                if (storedEvents == null || storedEvents.isEmpty())
                {
                    stream.scheduleTask(TAG, SdkModules.EVENTS_MODULE, new Runnable() {
                        @Override
                        public void run() {
                            scheduler.onUpdateSucceeded();
                        }
                    });
                }
                else
                {
                    stream.scheduleTask(TAG, SdkModules.EVENTS_MODULE, new Runnable() {
                        @Override
                        public void run() {
                            sendBatches(groupEventsByDataSize(storedEvents), emptyStorageOnError);
                        }
                    });
                }
            }
        });
    }

    /**
     * Splits ids into batches whose summed sizes stay within getMaxBatchSize when limiting is on.
     * A batch is closed only when non-empty, so an event larger than the limit still goes alone.
     * Example with limit 300 and sizes 200, 150, 50: 200 opens batch one; 150 would make 350, so
     * batch one closes; 150+50=200 fits, giving [[id1], [id2, id3]]. With limiting off, all ids
     * form one batch.
     */
    private LinkedList<List<String>> groupEventsByDataSize(List<StoredEvent> collectedEvents)
    {
        List<String> events = new ArrayList<>();
        LinkedList<List<String>> groupedEvents = new LinkedList<>();
        long totalSize = 0;
        for (StoredEvent entry : collectedEvents)
        {
            if (shouldLimitBatchSize() && !events.isEmpty() && (totalSize + entry.getSize() > getMaxBatchSize()))
            {
                groupedEvents.add(events);
                totalSize = 0;
                events = new ArrayList<>();
            }

            totalSize += entry.getSize();
            events.add(entry.getId());
        }
        groupedEvents.add(events);
        return groupedEvents;
    }

    /**
     * Sends batches one after another. Each step pops the first batch and, only after it succeeds,
     * deletes it from storage and recurses through a queued task; an empty list reports success to
     * the scheduler. The first failure stops the chain and leaves later batches stored unless
     * clearStorageOnError wipes storage. A throwable raised synchronously by sendBatch is handled
     * like a send error.
     */
    private void sendBatches(@NonNull final LinkedList<List<String>> groupedEvents,
                             final boolean clearStorageOnError)
    {
        if (groupedEvents.isEmpty())
        {
            scheduler.onUpdateSucceeded();
            return;
        }

        try
        {
            final List<String> batch = groupedEvents.pop();
            sendBatch(batch, new EventCallback()
            {
                @Override
                public void onSuccess()
                {
                    stream.scheduleTask(TAG, SdkModules.EVENTS_MODULE, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            storage.deleteEvents(batch);
                            sendBatches(groupedEvents, clearStorageOnError);
                        }
                    });

                }

                @Override
                public void onError(SendError error)
                {
                    handleSendError(error, clearStorageOnError);
                }
            });
        }
        catch (Throwable error)
        {
            SendError sendError = new SendError(error);
            handleSendError(sendError, clearStorageOnError);
        }
    }

    /**
     * Loads the batch's events. Null means the read failed and is reported as an error. An empty
     * list counts as success, so the ids are still deleted. Otherwise the events go to the bulk
     * queue with the callback.
     */
    private void sendBatch(List<String> events, final EventCallback callback)
    {
        storage.getEvents(events, new AsyncEventStorage.ListCallback()
        {
            @Override
            public void onEvents(@Nullable List<Event> events)
            {
                if (events != null && !events.isEmpty())
                {
                    EventsApiClientRequest request = new EventsApiClientRequest(events, callback);
                    apiClient.enqueueBulk(request);
                }
                else if (events == null)
                {
                    callback.onError(new SendError("Could not read the stored events"));
                }
                else
                {
                    callback.onSuccess();
                }
            }

            @Override
            public void onEventIds(@Nullable List<StoredEvent> events)
            {
            }
        });
    }

    /**
     * Storage is cleared before the scheduler is told of the failure.
     */
    private void handleSendError(SendError error, boolean clearStorageOnError)
    {
        if (clearStorageOnError)
        {
            storage.clearEvents();
        }

        scheduler.onUpdateFailed(error);
    }

    /**
     * This fallback, and those in the next two methods, apply only when config is null: a batch
     * limit of 307200, with batch limiting and persistence both on.
     */
    private long getMaxBatchSize()
    {
        return config != null ? config.getMaxRequestSize() : 307200L;
    }

    private boolean shouldLimitBatchSize()
    {
        return config != null ? config.isV2Enabled() : true;
    }

    private boolean isPersistenceEnabled()
    {
        return (config != null) ? config.isEnabled() : true;
    }

    public static class Builder
    {

        private Context context;
        private EventsApiClient apiClient;
        private AsyncEventStorage storage;
        private PeriodicRequestScheduler scheduler;
        private EventsConfig config;
        private EventManager stream;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setApiClient(EventsApiClient apiClient)
        {
            this.apiClient = apiClient;
            return this;
        }

        public Builder setStorage(AsyncEventStorage storage)
        {
            this.storage = storage;
            return this;
        }

        public Builder setScheduler(PeriodicRequestScheduler scheduler)
        {
            this.scheduler = scheduler;
            return this;
        }

        public Builder setConfig(EventsConfig eventsConfig) {
            this.config = eventsConfig;
            return this;
        }

        public Builder setStream(EventManager stream)
        {
            this.stream = stream;
            return this;
        }

        public EventsSender build()
        {
            Validator.notNull(context, "Context");
            Validator.notNull(apiClient, "Events API Client");
            Validator.notNull(storage, "Events Storage");
            Validator.notNull(scheduler, "Periodic Request Scheduler");
            Validator.notNull(config, "Events Config");
            Validator.notNull(stream, "Stream");

            return new EventsSender(this);
        }
    }
}
