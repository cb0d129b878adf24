/*
 * Sends events to one endpoint through two queues that share a single worker thread. Pending
 * realtime requests are merged into one send, while bulk requests go out one at a time. Each
 * enqueue posts to the worker, and only an arrival at an idle queue starts a send loop. Each reply
 * posts the next sendQueue call back to the worker, so each queue has at most one send in flight.
 * Both queues and both sending flags are touched only inside worker posts. Each request's callback
 * is told the outcome of the send that carried it.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.Callback;
import com.nornera.android.core.private_.Event;
import com.nornera.android.core.private_.ProcessedRequest;
import com.nornera.android.core.private_.RequestPriority;
import com.nornera.android.core.private_.Requestor;
import com.nornera.android.core.private_.RetryableError;
import com.nornera.android.core.private_.SendError;
import com.nornera.android.core.private_.SessionInfoSink;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.WorkerThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class EventsApiClient
{

    private static final String LOG_TAG = LogHelper.getTag(EventsApiClient.class);

    private EventsConfig config;
    private Requestor<byte[]> requestor;
    private StorageConfig options;
    private SessionInfoSink processor;

    /**
     * True while a realtime send loop is running. It is set in enqueueRealtime and cleared by
     * sendQueue when it finds the queue empty.
     */
    private boolean realtimeSending;
    private boolean bulkSending;

    @VisibleForTesting
    Queue<EventsApiClientRequest> realtimeQueue;
    @VisibleForTesting
    Queue<EventsApiClientRequest> bulkQueue;
    @VisibleForTesting
    WorkerThread worker;

    /**
     * Puts the context into ContextHolder first, then starts the worker, so every instance owns a
     * running thread from the moment it is constructed. The thread name includes the manager id.
     */
    private EventsApiClient(Builder builder)
    {
        ContextHolder.setContext(builder.context);
        this.config = builder.config;
        this.processor = builder.processor;
        this.requestor = builder.requestor;
        this.options = builder.options;
        this.worker = new WorkerThread("EventsApiClient$" + options.getManagerId(), builder.uncaughtExceptionHandler);
        this.worker.start();
        this.realtimeQueue = new LinkedList<>();
        this.bulkQueue = new LinkedList<>();
    }

    /**
     * When the config is disabled and force is false, the request is dropped without telling its
     * callback.
     */
    public void enqueueRealtime(@NonNull final SingleEventApiClientRequest request, final boolean force)
    {
        if (canSend() || force)
        {
            worker.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Requests that arrive while a send is in flight wait here and are all merged
                    // into the next realtime send.
                    realtimeQueue.offer(request);
                    if (!realtimeSending)
                    {
                        realtimeSending = true;
                        sendQueue(realtimeQueue, "realtime", true);
                    }
                }
            });
        }
    }

    /**
     * Bulk requests skip the enabled check that realtime requests go through.
     */
    public void enqueueBulk(@NonNull final EventsApiClientRequest request)
    {
        worker.post(new Runnable()
        {
            @Override
            public void run()
            {
                bulkQueue.offer(request);
                if (!bulkSending)
                {
                    bulkSending = true;
                    sendQueue(bulkQueue, "bulk", false);
                }
            }
        });
    }

    // Sends either every queued request at once (collectAll) or only the head of the queue,
    // then keeps sending until the queue is empty.
    private void sendQueue(final Queue<EventsApiClientRequest> queue, final String type, final boolean collectAll)
    {
        if (!queue.isEmpty())
        {
            // Events and callbacks are read before dequeue, because dequeue clears or polls the
            // queue they come from. For example, three queued realtime requests holding 2, 1 and 4
            // events produce one send of 7 events with 3 callbacks; in bulk mode only the head's
            // events are sent.
            final List<Event> events = collectAll ? collectEvents(queue) : peekEvents(queue);
            final List<EventCallback> callbacks = collectAll ? collectCallbacks(queue) : peekCallbacks(queue);
            // Requests are removed before the reply arrives, so a request added during this send
            // joins the next batch instead.
            dequeue(queue, collectAll);

            sendRequest(events, type, new Callback<byte[]>()
            {
                @Override
                public void onSuccess(byte[] response)
                {
                    // Callbacks run on whatever thread the requestor answers on; only the next
                    // sendQueue call is moved back to the worker.
                    for (EventCallback callback : callbacks)
                    {
                        if (callback != null)
                        {
                            callback.onSuccess();
                        }
                    }

                    worker.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sendQueue(queue, type, collectAll);
                        }
                    });
                }

                @Override
                public void onError(final SendError error)
                {
                    for (EventCallback callback : callbacks)
                    {
                        if (callback != null)
                        {
                            callback.onError(error);
                        }
                    }
                    worker.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // On a RetryableError, every request still waiting is polled out and
                            // given the same error. Any other error lets the loop go on with the
                            // next request.
                            if (error instanceof RetryableError)
                            {
                                failQueue(queue, error);
                            }
                            // After failQueue has emptied the queue, this call takes the else
                            // branch and clears the sending flag.
                            sendQueue(queue, type, collectAll);
                        }
                    });
                }
            });
        } else
        {
            // The type string selects the flag, and any value other than "realtime" clears
            // bulkSending.
            if (type.equals("realtime"))
            {
                realtimeSending = false;
            } else
            {
                bulkSending = false;
            }
        }
    }


    /**
     * Reports every failure through the callback instead of throwing. An empty list, a null result
     * from the processor and an IOException each become a SendError. The request type "realtime"
     * or "bulk" is turned into a priority with RequestPriority.fromName.
     */
    private void sendRequest(@NonNull List<Event> eventList, String requestType, Callback<byte[]> callback)
    {
        try
        {
            if (!eventList.isEmpty())
            {
                ProcessedRequest processedRequest = processor.process(eventList);
                if (processedRequest != null)
                {
                    requestor.send(processedRequest, options.getEndpoint(), callback, RequestPriority.fromName(requestType));
                } else
                {
                    callback.onError(new SendError("Error: Could not process data!"));
                }
            } else
            {
                callback.onError(new SendError("No events to send"));
            }
        } catch (IOException e)
        {
            callback.onError(new SendError(e));
        }
    }

    /**
     * Empties the queue with poll, skipping null entries and null callbacks on the way.
     */
    private void failQueue(Queue<EventsApiClientRequest> queue, SendError error)
    {
        while (!queue.isEmpty())
        {
            EventsApiClientRequest request = queue.poll();
            if (request != null)
            {
                EventCallback callback = request.getClientListener();
                if (callback != null)
                {
                    callback.onError(error);
                }
            }
        }
    }

    /**
     * Flattens the events of every non-null request, in queue order, into one list.
     */
    private List<Event> collectEvents(Queue<EventsApiClientRequest> queue)
    {
        List<Event> list = new ArrayList<>();
        for (EventsApiClientRequest request : queue)
        {
            if (request != null)
            {
                list.addAll(request.getEventList());
            }
        }
        return list;
    }

    /**
     * A request's callback may be null and is still added, so the list holds exactly one entry per
     * non-null request. sendQueue checks each entry for null before calling it.
     */
    private List<EventCallback> collectCallbacks(Queue<EventsApiClientRequest> queue)
    {
        List<EventCallback> list = new ArrayList<>();
        for (EventsApiClientRequest request : queue)
        {
            if (request != null)
            {
                list.add(request.getClientListener());
            }
        }
        return list;
    }

    /**
     * Returns an empty list when the head is null, which sendRequest then turns into a "No events
     * to send" error.
     */
    private List<Event> peekEvents(Queue<EventsApiClientRequest> queue)
    {
        EventsApiClientRequest request = queue.peek();
        return request != null ? request.getEventList() : new ArrayList<Event>();
    }

    private List<EventCallback> peekCallbacks(Queue<EventsApiClientRequest> queue)
    {
        EventsApiClientRequest request = queue.peek();
        // singletonList is immutable, but sendQueue only iterates over it.
        return request != null ? Collections.singletonList(request.getClientListener()) : new ArrayList<EventCallback>();
    }

    private void dequeue(Queue<EventsApiClientRequest> queue, boolean all)
    {
        if (all)
        {
            queue.clear();
        } else
        {
            if (!queue.isEmpty())
            {
                queue.poll();
            }
        }
    }

    /**
     * A null config counts as enabled.
     */
    private boolean canSend()
    {
        return config != null ? config.isEnabled() : true;
    }

    /**
     * All six values are required, and build() fails on any null through Validator.notNull.
     */
    public static class Builder
    {
        private Context context;
        private EventsConfig config;
        private SessionInfoSink processor;
        private Requestor<byte[]> requestor;
        private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
        private StorageConfig options;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setConfig(EventsConfig config)
        {
            this.config = config;
            return this;
        }

        public Builder setProcessor(SessionInfoSink processor)
        {
            this.processor = processor;
            return this;
        }

        public Builder setRequestor(Requestor<byte[]> requestor)
        {
            this.requestor = requestor;
            return this;
        }

        public Builder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
        {
            this.uncaughtExceptionHandler = uncaughtExceptionHandler;
            return this;
        }

        public Builder setOptions(StorageConfig options)
        {
            this.options = options;
            return this;
        }

        public EventsApiClient build()
        {
            Validator.notNull(this.context, "Context");
            Validator.notNull(this.config, "Events Config");
            Validator.notNull(this.processor, "Processor");
            Validator.notNull(this.requestor, "Requestor");
            Validator.notNull(this.uncaughtExceptionHandler, "Uncaught Exception Handler");
            Validator.notNull(this.options, "Events Options");

            return new EventsApiClient(this);
        }
    }
}
