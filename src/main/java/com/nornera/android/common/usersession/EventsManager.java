/*
 * Routes SDK analytics events from an event stream to one of two senders, each built over its own
 * storage and API client. Incoming events are buffered until every registered SDK has supplied its
 * events config or the flush timer fires. The constructor wires the listeners, both senders and
 * the shared session info sink. start subscribes the listeners and starts both senders; flush
 * unsubscribes them and stops the schedulers. Config updates rebuild the shared priority groups,
 * consent changes rebuild session info, and the sending work runs as tasks queued on the stream
 * under this class's tag.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.common.core.SdkRegistry;
import com.nornera.android.common.core.SdkSession;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.ByteArrayParser;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.private_.ConnectionMonitor;
import com.nornera.android.core.private_.DateFormatter;
import com.nornera.android.core.private_.Event;
import com.nornera.android.core.private_.EventFactory;
import com.nornera.android.core.private_.EventsSink;
import com.nornera.android.core.private_.RequestConfig;
import com.nornera.android.core.private_.RequestErrorListener;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.private_.RequestOverviewListener;
import com.nornera.android.core.private_.Requestor;
import com.nornera.android.core.private_.RetryPolicy;
import com.nornera.android.core.private_.SendError;
import com.nornera.android.core.private_.SessionInfoSink;
import com.nornera.android.core.data.local.Storage;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.private_.StorageOperation;
import com.nornera.android.core.util.ScheduledTimer;
import com.nornera.android.core.util.TimerCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class EventsManager implements EventsDispatcher, Thread.UncaughtExceptionHandler
{

    /**
     * Simple class name, used as the key for the stream queue the flush timer is given and for
     * every task this class schedules; error logging uses LOG_TAG instead.
     */
    private static final String TAG = EventsManager.class.getSimpleName();
    private static final String LOG_TAG = LogHelper.getTag(EventsManager.class);

    /**
     * stop arms the flush timer with this delay. When it elapses, buffered events are processed
     * even if some SDK configs never arrived.
     */
    private static final long FLUSH_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);

    private EventLogger logger;
    private TimeProvider clock;
    private ConnectionMonitor connectionMonitor;
    /**
     * Shared bus for the whole class. The three listeners subscribe to it, RequestPerformedEvent
     * and StorageEvent are published to it, and its task queue runs the queued work. Both senders
     * receive the same instance.
     */
    private EventManager eventStream;

    /**
     * Consulted for consent on every processed event and in stop. An event goes out without
     * consent only when its type is forced.
     */
    private PrivacyConsentSettings networkState;
    private ConfigSettings deviceInfoProvider;
    private ByteArrayParser storageFactory;
    private RequestErrorListener networkExecutor;
    /**
     * Event types grouped by priority value in ascending order; an event's group index becomes its
     * priority when it is built. The same list object is handed to both storages and is rebuilt in
     * place.
     */
    private List<List<String>> eventPriorityGroups;
    private RequestOverviewListener requestListener;
    /**
     * Events config per SDK name, seeded with the "common" entry. Its size is compared with the
     * count of registered descriptor names to decide whether incoming events are buffered.
     */
    private Map<String, EventsConfig> eventConfigs;
    /**
     * Events received before all configs arrived. processPendingEvents drains this list and then
     * clears it.
     */
    private List<SdkEvent> pendingEvents;
    private ScheduledTimer flushTimer;
    /**
     * Becomes true when the flush timer fires or the last expected config arrives. From then on
     * events are processed at once, whatever the config count.
     */
    private boolean initialized;
    @VisibleForTesting
    EventSubscriber<SdkEvent> eventListener;
    @VisibleForTesting
    EventSubscriber<PrivacyConsentChangedEvent> sessionListener;
    @VisibleForTesting
    EventSubscriber<EventsConfigEvent> appConfigListener;

    /**
     * Carries non-critical events. secondarySender carries critical events and every event passed
     * to sendEvent.
     */
    @VisibleForTesting
    EventsSender primarySender;
    @VisibleForTesting
    EventsSender secondarySender;

    @VisibleForTesting
    EventFactory eventFactory;
    @VisibleForTesting
    SessionInfoSink sessionInfoSink;

    private EventsManager(Builder builder)
    {

        this.logger = builder.logger;
        this.clock = builder.clock;
        this.connectionMonitor = builder.connectionMonitor;
        this.eventStream = builder.stream;
        this.networkState = builder.networkState;
        this.deviceInfoProvider = builder.deviceInfoProvider;


        this.eventFactory = new EventFactory();
        this.initialized = false;
        // When the timer fires, the manager is marked initialized before the buffer is drained, so
        // events arriving afterwards skip the buffer. Any failure is logged rather than
        // propagated.
        this.flushTimer = new ScheduledTimer(eventStream.getQueue(TAG), new TimerCallback()
        {
            @Override
            public void onTimer()
            {
                try
                {
                    initialized = true;
                    processPendingEvents();
                }
                catch (Throwable e)
                {
                    logger.logError(LOG_TAG, e, SdkModules.EVENTS_MODULE);
                }
            }
        });
        pendingEvents = new ArrayList<SdkEvent>();
        // Turns each request overview into a RequestPerformedEvent on the stream. It is handed to
        // the request config in initializeSenders and exposed through getRequestOverviewListener.
        this.requestListener = new RequestOverviewListener()
        {
            @Override
            public void onRequestOverview(Context context, RequestOverview overview)
            {
                RequestPerformedEvent event = new RequestPerformedEvent(overview);
                eventStream.publish(event);
            }
        };

        this.storageFactory = new ByteArrayParser();
        this.networkExecutor = new ErrorCallback(logger, SdkModules.EVENTS_MODULE, LOG_TAG);

        eventListener = new EventSubscriber<>(SdkModules.EVENTS_MODULE, TAG, new EventHandler<SdkEvent>()
        {
            @Override
            public void onEvent(SdkEvent event)
            {
                // Buffers while the config count differs from the registered descriptor count and
                // the manager is not initialized. Example: with three descriptor names and only
                // "common" plus one SDK config stored (2 entries), the event is buffered. Once a
                // third config arrives, events are processed directly.
                if(((eventConfigs.size() != SdkRegistry.getInstance().getDescriptorNames().size())
                        && !initialized ))
                {
                    pendingEvents.add(event);
                } else {
                    processEvent(event);
                }
            }
        });
        // When consent is withdrawn, stored events of all but forced types are deleted. Session info is
        // rebuilt on every consent change, granted or not.
        sessionListener = new EventSubscriber<>(SdkModules.EVENTS_MODULE, TAG, new EventHandler<PrivacyConsentChangedEvent>()
        {
            @Override
            public void onEvent(PrivacyConsentChangedEvent event)
            {
                if (!event.hasPrivacyConsent())
                {
                    removeCompletedEvents();
                }
                addSessionInfo(sessionInfoSink);
            }
        });

        appConfigListener = new EventSubscriber<>(SdkModules.EVENTS_MODULE, TAG, new EventHandler<EventsConfigEvent>()
        {
            @Override
            public void onEvent(EventsConfigEvent event)
            {
                // The config is stored first, which also rebuilds the priority groups, so the
                // count check below and any drained events see it.
                putEventConfig(event.getSdk(), event.getEventsConfig());
                if((eventConfigs.size() == SdkRegistry.getInstance().getDescriptorNames().size())
                        && !initialized )
                {
                    // Cancel the timer so its callback does not drain a second time, then process
                    // the buffer here. processPendingEvents only queues tasks, so setting the flag
                    // afterwards does not change how those events are handled.
                    flushTimer.cancel();
                    processPendingEvents();

                    initialized = true;
                }

            }
        });
        // Both collections must exist before putEventConfig below, which rebuilds the priority
        // list, and before initializeSenders, which hands that list to the storages.
        this.eventPriorityGroups = new ArrayList<>();
        this.eventConfigs = new HashMap<>();
        // The app-wide config is stored under "common" and counts toward the config total checked
        // by the listeners.
        putEventConfig("common", builder.appConfigProvider.getEventsConfig());

        initializeSenders(builder);
    }

    /**
     * Until this runs, the listeners are not subscribed, so no stream events reach this manager.
     */
    @Override
    public void start()
    {
        eventStream.subscribe(SdkEvent.class, eventListener);
        eventStream.subscribe(PrivacyConsentChangedEvent.class, sessionListener);
        eventStream.subscribe(EventsConfigEvent.class, appConfigListener);
        primarySender.start();
        secondarySender.start();
    }

    /**
     * Returns at once when the events module is disabled. Otherwise it queues a task that arms the
     * flush timer and, without consent, passes the getExpiredEventIds list to both senders for
     * deletion. The method is synchronized, but the queued task runs later on the stream queue.
     */
    @Override
    synchronized public void stop()
    {
        if (!SdkModules.EVENTS_MODULE.isEnabled())
        {
            return;
        }

        eventStream.scheduleTask(TAG, SdkModules.EVENTS_MODULE, new Runnable()
        {
            @Override
            public void run()
            {
                // Pending events are processed once the timer fires
                flushTimer.schedule(FLUSH_INTERVAL_MILLIS);

                // Without consent, stored events of all but forced types are removed from both senders.
                if (!networkState.isConsentGiven())
                {
                    removeCompletedEvents();
                }
            }
        });
    }

    /**
     * Detaches the three listeners and stops both schedulers. It neither drains the buffer nor
     * sends stored events.
     */
    @Override
    public void flush()
    {
        eventStream.unsubscribe(SdkEvent.class, eventListener);
        eventStream.unsubscribe(PrivacyConsentChangedEvent.class, sessionListener);
        eventStream.unsubscribe(EventsConfigEvent.class, appConfigListener);

        // Stop the schedulers
        primarySender.stopScheduler();
        secondarySender.stopScheduler();
    }

    /**
     * Sends one event immediately through the secondary sender, with priority 1, the current clock
     * time and the force flag set for the API client's realtime queue. The task is queued under
     * the SDK module and skips the events-module check that processEvent makes. The caller's
     * callback may be null, so it is wrapped and null-checked for both outcomes. Any throwable
     * while building or enqueuing reaches the callback as a SendError and is logged only when
     * SendError.isReportable accepts it.
     */
    @Override
    public void sendEvent(final SdkEvent event, final EventCallback callback)
    {
        eventStream.scheduleTask(TAG, SdkModules.SDK_MODULE, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Event eventToSend = eventFactory.createEvent(clock.currentTimeMillis(),
                            event.getValues(),
                            event.getType(),
                            1);

                    EventManagementOptions options = new EventManagementOptions.Builder()
                            .setForce(true)
                            .setListener(new EventCallback()
                            {
                                @Override
                                public void onSuccess()
                                {
                                    if (callback != null)
                                    {
                                        callback.onSuccess();
                                    }
                                }

                                @Override
                                public void onError(SendError error)
                                {
                                    if (callback != null)
                                    {
                                        callback.onError(error);
                                    }
                                }
                            })
                            .build();

                    secondarySender.sendEvent(eventToSend, options);
                }
                catch (Throwable e)
                {
                    if (callback != null)
                    {
                        callback.onError(new SendError(e));
                    }

                    if (SendError.isReportable(e))
                    {
                        logger.logError(LOG_TAG, e, SdkModules.EVENTS_MODULE);
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the events module is disabled; otherwise the work is queued on the stream.
     * The event is dropped when its SDK config has V2 on and the type disabled. It is sent only
     * with consent or when the type is forced. Critical types go to the secondary sender, the rest
     * to the primary sender, and realtime types are sent now while others are stored.
     */
    @VisibleForTesting
    void processEvent(final SdkEvent event)
    {
        if (!SdkModules.EVENTS_MODULE.isEnabled())
        {
            return;
        }

        eventStream.scheduleTask(TAG, SdkModules.EVENTS_MODULE, new Runnable()
        {
            @Override
            public void run()
            {
                String eventType = event.getType();
                // An SDK with no stored config gets a fresh default EventsConfig, so an unknown
                // SDK never yields a null config here.
                EventsConfig eventsConfig = getEventConfig(event.getSdk());

                if (eventsConfig.isV2Enabled() && !eventsConfig.isEventEnabled(eventType))
                {
                    return;
                }

                boolean realtime = eventsConfig.isEventRealTime(eventType);
                boolean force = eventsConfig.isEventForced(eventType);
                boolean critical = eventsConfig.isEventCritical(eventType);

                // Consent is checked when the queued task runs, so a buffered event uses the
                // consent state at processing time, not at arrival.
                if (networkState.isConsentGiven() || force)
                {
                    // If event time is available on 'event_timestamp' use it
                    Long time = (Long) event.getValues().get("event_timestamp");
                    // An absent timestamp falls back to the clock. A stored value of another type,
                    // such as an Integer, makes the Long cast above throw inside the queued task.
                    long timestamp = (time == null) ? clock.currentTimeMillis() : time;

                    // The priority passed is the index of the type's group, not its configured
                    // priority value; see indexOfPriorityGroup.
                    Event eventToSend = eventFactory.createEvent(timestamp,
                            event.getValues(),
                            eventType,
                            indexOfPriorityGroup(eventType));

                    // Only the critical path attaches a callback, which writes to the developer
                    // log when the event allows it. Primary events get no per-event feedback.
                    if (critical)
                    {
                        dispatchEvent(secondarySender, eventToSend, realtime, force, new EventCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                if (event.isDevLoggable())
                                {
                                    DevLogger.i("Event sent: " + eventType);
                                }
                            }

                            @Override
                            public void onError(SendError error)
                            {
                                if (event.isDevLoggable())
                                {
                                    DevLogger.w("Failed to send event: " + eventType);
                                }
                            }
                        });
                    }
                    else
                    {
                        dispatchEvent(primarySender, eventToSend, realtime, force, null);
                    }
                }
            }
        });
    }

    /**
     * Realtime events go through sender.sendEvent, which falls back to storing on failure because
     * store-on-error is set here; other events are stored straight away. force is forwarded so
     * storing is not skipped when persistence is disabled.
     */
    private void dispatchEvent(EventsSender sender,
                               Event event,
                               boolean realtime,
                               boolean force,
                               EventCallback listener)
    {
        EventManagementOptions options = new EventManagementOptions.Builder()
                .setForce(force)
                .setStoreOnError(true)
                .setListener(listener)
                .build();

        if (realtime)
        {
            sender.sendEvent(event, options);
        }
        else
        {
            sender.storeEvent(event, options);
        }
    }

    /**
     * getExpiredEventIds is called once per sender, each time built from the current configs.
     */
    private void removeCompletedEvents()
    {
        primarySender.deleteEvents(getExpiredEventIds());
        secondarySender.deleteEvents(getExpiredEventIds());
    }

    /**
     * Pauses both schedulers first, then queues every buffered event through processEvent in
     * arrival order and empties the buffer. It is reached from both the flush timer and the config
     * listener.
     */
    private void processPendingEvents()
    {
        flushSenders();
        for (SdkEvent event : pendingEvents)
        {
            processEvent(event);
        }
        pendingEvents.clear();
    }

    /**
     * Example: with groups [[b], [a, c]], b gets index 0 and a or c gets index 1. A type in no
     * group gets Integer.MAX_VALUE. If two SDK configs put a type in different groups, the first
     * matching group wins.
     */
    private int indexOfPriorityGroup(String eventType)
    {
        for(int i=0;i<eventPriorityGroups.size();i++)
        {
            if(eventPriorityGroups.get(i).contains(eventType))
            {
                return i;
            }
        }
        return Integer.MAX_VALUE;
    }

    private EventsConfig getEventConfig(String sdk)
    {
        if (eventConfigs.containsKey(sdk))
        {
            return eventConfigs.get(sdk);
        }
        else
        {
            return new EventsConfig();
        }
    }

    /**
     * Collects, across all SDK configs, the event type keys whose EventConfig is forced. A type
     * forced in two configs appears twice, and the list is empty when none is forced.
     */
    @VisibleForTesting
    protected List<String> getExpiredEventIds()
    {
        List<String> expiredEvents = new ArrayList<>();
        for (Map.Entry<String, EventsConfig> configEntries : eventConfigs.entrySet())
        {
            for (Map.Entry<String, EventConfig> config : configEntries.getValue().getEventConfigs().entrySet())
            {
                if (config.getValue().isForced())
                {
                    expiredEvents.add(config.getKey());
                }
            }
        }
        return expiredEvents;
    }

    /**
     * Groups the event types from every SDK config by priority value, and the TreeMap orders the
     * groups by ascending priority. A null EventConfig uses EventConfig.DEFAULT_PRIORITY. Example:
     * a=2, b=0, c=2 yields [[b], [a, c]], with order inside a group following map iteration. The
     * list is cleared and refilled in place rather than replaced.
     */
    private void rebuildPriorityGroups()
    {
        SortedMap<Integer,List<String>> eventMap = new TreeMap<>();
        for (Map.Entry<String, EventsConfig> configEntries : eventConfigs.entrySet())
        {
            Map<String, EventConfig> cfgs = configEntries.getValue().getEventConfigs();
            for (String eventType : cfgs.keySet())
            {
                EventConfig config = cfgs.get(eventType);
                int priority = (config != null) ? config.getPriority() : EventConfig.DEFAULT_PRIORITY;
                if(!eventMap.containsKey(priority))
                {
                    eventMap.put(priority, new ArrayList<String>());
                }
                List<String> list = eventMap.get(priority);
                if(list != null)
                {
                    list.add(eventType);
                }
            }
        }
        eventPriorityGroups.clear();
        eventPriorityGroups.addAll(eventMap.values());
    }

    /**
     * Builds the session metadata from the app info and one clock reading, written both as a
     * formatted date under "sdt" and as milliseconds under "event_timestamp". The OS version is
     * stored as a string. The result replaces the sink's session info.
     */
    private void addSessionInfo(SessionInfoSink sink)
    {
        AppInfo appInfo = deviceInfoProvider.getAppInfo();
        long time = clock.currentTimeMillis();

        Map<String, Object> info = new HashMap<>();
        info.put("mad_id", appInfo.getMadId());
        info.put("ilm_id", appInfo.getIlmId());
        info.put("sdt", DateFormatter.format(new Date(time)));
        info.put("type", "sdk_analytics");
        info.put("sdk_code_version", appInfo.getSdkCodeVersion());
        info.put("app_id", appInfo.getAppId());
        info.put("os", appInfo.getOs());
        info.put("os_version", String.valueOf(appInfo.getOsVersion()));
        info.put("app_session_id", SdkSession.SESSION_ID);
        info.put("app_package_name", appInfo.getPackageName());
        info.put("event_timestamp", time);
        info.put("event_time_zone", appInfo.getTimeZone());

        sink.setSessionInfo(info);
    }

    /**
     * Builds two parallel pipelines. The primary one uses the analytics storage config and the app
     * events config; the secondary one uses the critical-events storage config and the critical
     * events config. Both share the request config, the session info sink, the priority-group list
     * and this instance as uncaught exception handler. Each storage gets its own storage listener.
     */
    private void initializeSenders(Builder builder)
    {
        StorageConfig config = LogStorageConfigs.analyticsConfig();
        EventsConfig appConfig = builder.appConfigProvider.getEventsConfig();
        AsyncEventStorage storage = new StorageBuilder()
                .setContext(builder.context)
                .setConfig(appConfig)
                .setStorageConfig(config)
                .setUncaughtExceptionHandler(this)
                .setPriorityGroups(eventPriorityGroups)
                .setOperationListener(createStorageListener())
                .build();
        RequestConfig requestConfig = new RequestConfig.Builder()
                .setContext(builder.context)
                .setParser(storageFactory)
                .setConnectionMonitor(connectionMonitor)
                .setErrorCallback(networkExecutor)
                .setRequestOverviewListener(requestListener)
                .setRetryPolicy(builder.storageConfig)
                .build();
        // Compression is chosen once from the app events config's gzip flag, and this one sink
        // serves both API clients. Session info is filled in before either client is built.
        sessionInfoSink = new EventsSink(appConfig.isGzipEnabled() ? SerializedData.COMPRESSION_TYPE_GZIP : SerializedData.COMPRESSION_TYPE_NONE);
        addSessionInfo(sessionInfoSink);

        EventsApiClient apiClient = new EventsApiClient.Builder()
                .setContext(builder.context)
                .setConfig(appConfig)
                .setProcessor(sessionInfoSink)
                .setRequestor((Requestor) requestConfig)
                .setUncaughtExceptionHandler(this)
                .setOptions(config)
                .build();

        primarySender = new EventsSender.Builder()
                .setContext(builder.context)
                .setScheduler(builder.primaryScheduler)
                .setConfig(appConfig)
                .setApiClient(apiClient)
                .setStorage(storage)
                .setStream(eventStream)
                .build();

        // The locals are reassigned for the secondary pipeline; the primary sender already holds
        // the first set of objects.
        config = LogStorageConfigs.criticalEventsConfig();
        appConfig = builder.appConfigProvider.getCriticalEventsConfig();

        storage = new StorageBuilder()
                .setContext(builder.context)
                .setConfig(appConfig)
                .setStorageConfig(config)
                .setUncaughtExceptionHandler(this)
                .setPriorityGroups(eventPriorityGroups)
                .setOperationListener(createStorageListener())
                .build();

        apiClient = new EventsApiClient.Builder()
                .setContext(builder.context)
                .setConfig(appConfig)
                .setProcessor(sessionInfoSink)
                .setRequestor((Requestor) requestConfig)
                .setUncaughtExceptionHandler(this)
                .setOptions(config)
                .build();

        secondarySender = new EventsSender.Builder()
                .setContext(builder.context)
                .setScheduler(builder.secondaryScheduler)
                .setConfig(appConfig)
                .setApiClient(apiClient)
                .setStorage(storage)
                .setStream(eventStream)
                .build();
    }

    /**
     * Each storage operation is republished as a StorageEvent on the stream.
     */
    private Storage.StorageOperationListener createStorageListener()
    {
        return new Storage.StorageOperationListener()
        {
            @Override
            public void onStorageOperation(StorageOperation operation)
            {
                StorageEvent event = new StorageEvent(operation);
                eventStream.publish(event);
            }
        };
    }

    /**
     * Calls pauseScheduler on both senders, which updates each scheduler with false, and only when
     * the events module is enabled.
     */
    private void flushSenders()
    {
        if (SdkModules.EVENTS_MODULE.isEnabled())
        {
            primarySender.pauseScheduler();
            secondarySender.pauseScheduler();
        }
    }

    /**
     * Every config change triggers a full rebuild of the priority groups. A repeated SDK name
     * replaces its earlier config without changing the count.
     */
    private void putEventConfig(String sdk, EventsConfig eventsConfig)
    {
        this.eventConfigs.put(sdk, eventsConfig);
        rebuildPriorityGroups();
    }

    @Override
    public RequestOverviewListener getRequestOverviewListener()
    {
        return requestListener;
    }

    /**
     * Registered with both storages and API clients; their uncaught throwables are logged under
     * the events module rather than rethrown.
     */
    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e)
    {
        logger.logError(LOG_TAG, e, SdkModules.EVENTS_MODULE);
    }

    /**
     * Setters store values without checks, and build validates nothing. The constructor reads
     * stream and appConfigProvider right away, so leaving either unset throws a
     * NullPointerException in build. connectionMonitor defaults to null and is passed on as is.
     */
    public static class Builder
    {

        private Context context;
        private EventLogger logger;
        private TimeProvider clock;
        private ConnectionMonitor connectionMonitor = null;
        private EventManager stream;
        private PrivacyConsentSettings networkState;
        private ConfigSettings deviceInfoProvider;
        private RetryPolicy storageConfig;
        private DeviceInfoSource appConfigProvider;
        private PeriodicRequestScheduler primaryScheduler;
        private PeriodicRequestScheduler secondaryScheduler;

        public Builder setContext(@NonNull Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setLogger(@NonNull EventLogger logger)
        {
            this.logger = logger;
            return this;
        }

        public Builder setClock(@NonNull TimeProvider clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder setConnectionMonitor(ConnectionMonitor connectionMonitor)
        {
            this.connectionMonitor = connectionMonitor;
            return this;
        }

        public Builder setStream(@NonNull EventManager stream)
        {
            this.stream = stream;
            return this;
        }

        public Builder setNetworkState(@NonNull PrivacyConsentSettings networkState)
        {
            this.networkState = networkState;
            return this;
        }

        public Builder setDeviceInfoProvider(@NonNull ConfigSettings deviceInfoProvider)
        {
            this.deviceInfoProvider = deviceInfoProvider;
            return this;
        }

        public Builder setStorageConfig(RetryPolicy storageConfig)
        {
            this.storageConfig = storageConfig;
            return this ;
        }

        public Builder setAppConfigProvider(DeviceInfoSource appConfigProvider)
        {
            this.appConfigProvider = appConfigProvider;
            return this;
        }

        public Builder setPrimaryScheduler(PeriodicRequestScheduler primaryScheduler) {
            this.primaryScheduler = primaryScheduler;
            return this;
        }

        public Builder setSecondaryScheduler(PeriodicRequestScheduler secondaryScheduler) {
            this.secondaryScheduler = secondaryScheduler;
            return this;
        }

        public EventsManager build()
        {
            return new EventsManager(this);
        }
    }

}
