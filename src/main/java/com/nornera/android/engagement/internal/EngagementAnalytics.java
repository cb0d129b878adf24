/*
 * Turns engage SDK callbacks into analytics events and hands them to a StorageManager that either
 * sends them at once or queues them. Each callback builds a map with an event_type, its own fields
 * and the common fields from a freshly built Profile. dispatchEvent then drops the map if the
 * module is disabled or its key is filtered out, and otherwise submits a background job that sends
 * or enqueues it. start() pushes the general profile data and schedules a retryable task that
 * activates storage. stop(), an unrecoverable dispatch error or an exception reported to
 * uncaughtException deactivates storage and cancels that task, while consent changes reapply
 * non-consent storage settings on a background thread.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import com.nornera.android.core.util.RetryableTask;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.annotations.Internal;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.LogSettings;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.AnalyticsConfig;
import com.nornera.android.core.private_.AnalyticsEvent;
import com.nornera.android.core.private_.ConsentListener;
import com.nornera.android.core.private_.ConsentManager;
import com.nornera.android.core.private_.CoreSettings;
import com.nornera.android.core.private_.DataSink;
import com.nornera.android.core.private_.DefaultDataSink;
import com.nornera.android.core.private_.ErrorClassifier;
import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.ErrorReporter;
import com.nornera.android.core.private_.NetworkStatus;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.private_.RequestMapper;
import com.nornera.android.core.private_.RunnerParams;
import com.nornera.android.core.private_.StorageManager;
import com.nornera.android.core.private_.StorageOperation;
import com.nornera.android.core.private_.StorageOperationMapper;
import com.nornera.android.core.private_.StorageParams;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.DateFormatter;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.engagement.request.PushProvider;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The class responsible for dealing with analytics data.
 */
public class EngagementAnalytics implements EngagementEvents, Thread.UncaughtExceptionHandler
{
    private static final String
            TAG = LogHelper.getTag(EngagementAnalytics.class);

    /**
     * Shared by every instance and handed to each StorageManager through RunnerParams; the static
     * block registers EngageErrorPolicy's handler once, when the class loads, not once per
     * instance.
     */
    private static final ErrorHandlerManager dispatcher = new ErrorHandlerManager();

    static
    {
        dispatcher.addErrorHandler(EngageErrorPolicy.errorHandler);
    }

    /**
     * Set once in the constructor from the builder; settings.getConfig() is re-read on every use,
     * so config changes reach start, dispatchEvent and the consent listener without rebuilding
     * anything.
     */
    private EngagementSettings settings;
    private NetworkStatus networkManager;
    private ErrorHandler errorHandler;
    private ProfileFactory profileFactory;
    private ErrorLogger logger;
    /**
     * Consent source: queried in start(), given to the StorageManager, and observed through the
     * listener registered in the constructor.
     */
    private ConsentManager sessionListener;

    /**
     * Built by initializeComponents; every dispatched event ends here through sendRealtime or
     * enqueue, and it is switched on by syncTask and off by stop().
     */
    @Internal
    @VisibleForTesting
    StorageManager storageManager;

    /**
     * Given to the StorageManager and also written to directly by sendGeneralDataTo when the event
     * filter is enabled.
     */
    @VisibleForTesting
    DataSink dataSink;

    /**
     * Null until the first start(); each start cancels the previous task before assigning a new
     * one.
     */
    @VisibleForTesting
    public RetryableTask syncTask;

    private EngagementAnalytics(EngagementAnalyticsBuilder builder)
    {
        // The context goes into the global ContextHolder first because initializeComponents and
        // the options lookup in dispatchEvent read it from there, not from the builder.
        ContextHolder.setContext(builder.context);
        this.logger = builder.logger;
        this.profileFactory = builder.profileFactory;
        this.settings = builder.settings;
        this.networkManager = builder.networkManager;
        // Must exist before initializeComponents, which passes it into RunnerParams.
        this.errorHandler = new LogErrorHandler(logger, EngageModules.engageAnalytics, TAG);
        this.sessionListener = builder.sessionListener;
        // Needs every field assigned above; settings and sessionListener are dereferenced here and
        // just below, so the builder must have set them.
        initializeComponents();

        // Registered only after storageManager and dataSink exist, so a consent callback always
        // finds them built.
        sessionListener.addConsentListener(new ConsentListener()
        {
            @Override
            public void onConsentChanged(final boolean consent)
            {
                TaskBuilder.create()
                        .withExecutor(TaskExecutors.background())
                        .withTask(new Job()
                        {
                            @Override
                            public void run()
                            {
                                AnalyticsConfig config = settings.getConfig();

                                // Only withdrawal changes storage settings; a grant leads at most
                                // to the general-data resend below.
                                if (!consent)
                                {
                                    storageManager.applyNonConsentSettings(config.getNonConsentSettings());
                                }

                                // With the filter enabled, general data goes straight to the data
                                // sink and so skips dispatchEvent's module check and per-key
                                // filtering.
                                if (config.isEventFilterEnabled())
                                {
                                    EngagementAnalytics.this.sendGeneralDataTo(dataSink);
                                }
                            }
                        })
                        .withModule(EngageModules.engageAnalytics)
                        .submit();
            }
        });
    }

    /**
     * Wires storage: StorageParams (limit, expiration, optional event filter, error reporter, a
     * listener feeding onStorageOperation) and RunnerParams (shared dispatcher, network status,
     * error handler, this object as request listener) go into one StorageManager together with the
     * config, the consent manager and the analytics log's mode and endpoint.
     */
    private void initializeComponents()
    {
        LogSettings analyticsLog = LogConfigs.createAnalyticsLog();

        AnalyticsConfig config = settings.getConfig();
        CoreSettings coreSettings = settings.getCoreSettings();

        ErrorReporter errorReporter = new ErrorReporter(ContextHolder.getContext(), analyticsLog.getStorageName(), null, analyticsLog.getLogName(), this);

        // A disabled event filter is passed as null, so for example isEventFilterEnabled()
        // returning false gives setEventFilter(null) even when getEventFilter() has entries.
        StorageParams storageParams = new StorageParams.Builder()
                .setStorageLimit(config.getStorageLimit())
                .setStorageExpiration(config.getStorageExpiration())
                .setEventFilter(config.isEventFilterEnabled() ? config.getEventFilter() : null)
                .setErrorReporter(errorReporter)
                .setStorageListener(createStorageListener())
                .build();

        // setRequestListener(this) routes each request overview back through onRequestOverview,
        // which records it as a request_performed_event sent through this same StorageManager.
        RunnerParams runnerParams = new RunnerParams.Builder()
                .setContext(ContextHolder.getContext())
                .setDispatcher(dispatcher)
                .setNetworkManager(networkManager)
                .setErrorHandler(errorHandler)
                .setRequestListener(this)
                .setRequestSettings(coreSettings.getRequestSettings())
                .build();

        // Created before the StorageManager because its builder takes the sink, and kept in a
        // field so general data can be written to the same sink.
        dataSink = new DefaultDataSink();

        // setExceptionHandler(this) makes uncaughtException below this StorageManager's exception
        // handler, which logs and calls stop().
        storageManager = new StorageManager.Builder()
                .setContext(ContextHolder.getContext())
                .setConfig(config)
                .setStorageParams(storageParams)
                .setDataSink(dataSink)
                .setRunnerParams(runnerParams)
                .setExceptionHandler(this)
                .setConsentManager(sessionListener)
                .setMode(analyticsLog.getMode())
                .setEndpoint(analyticsLog.getEndpoint())
                .build();
    }

    /**
     * Can be called again: the old task is cancelled first. When the module is disabled it returns
     * right after that cancel, so no task is left scheduled but storage is not deactivated either.
     */
    @Override
    public synchronized void start()
    {
        if (syncTask != null)
        {
            syncTask.cancel();
        }

        if (!EngageModules.engageAnalytics.isEnabled())
        {
            return;
        }

        // Applies the non-consent storage settings up front, matching what the consent listener
        // does when consent is withdrawn later.
        if (!sessionListener.isConsentGiven())
        {
            storageManager.applyNonConsentSettings(settings.getConfig().getNonConsentSettings());
        }

        // General profile data is sent once per start: straight to the data sink when filtering is
        // on, otherwise as a general_data_event through dispatchEvent, which with filtering off
        // checks only the module flag.
        if (settings.getConfig().isEventFilterEnabled())
        {
            sendGeneralDataTo(dataSink);
        }
        else
        {
            sendGeneralData();
        }

        // The task re-checks the module flag when it runs, so a module disabled between scheduling
        // and execution does not reactivate storage; failures are only logged.
        syncTask = new RetryableTask()
        {
            @Override
            protected void doWork()
            {
                if (EngageModules.engageAnalytics.isEnabled())
                {
                    storageManager.setActive(true);
                }
            }

            @Override
            protected void onError(Throwable throwable)
            {
                logger.logError(TAG, throwable, EngageModules.engageAnalytics);
            }
        };
        syncTask.schedule(TAG);
    }

    /**
     * Does nothing before the first start(); after that it deactivates storage and cancels the
     * task on every call, including repeat calls and those from dispatch errors or
     * uncaughtException.
     */
    public synchronized void stop()
    {
        if (syncTask != null)
        {
            storageManager.setActive(false);
            syncTask.cancel();
        }
    }

    /**
     * Lets the StorageManager report each storage operation, which becomes its own analytics
     * event.
     */
    private StorageParams.StorageListener createStorageListener()
    {
        return new StorageParams.StorageListener()
        {
            @Override
            public void onOperation(StorageOperation storageOperation)
            {
                EngagementAnalytics.this.onStorageOperation(storageOperation);
            }
        };
    }

    /**
     * Mapper fields are added after event_type and before the common fields, so a mapper key that
     * matches a common field name is overwritten by the common value.
     */
    @VisibleForTesting
    void onStorageOperation(StorageOperation operation)
    {
        final Map<String, Serializable> data = new HashMap<>();
        data.put("event_type", "storage_operation_event");
        data.putAll(StorageOperationMapper.toMap(operation));
        addCommonFields(data);
        dispatchEvent(data, "storage_operation_event");
    }

    /**
     * Reached from onRequestOverview; the RequestOverview is flattened by RequestMapper before the
     * common fields are added.
     */
    @VisibleForTesting
    void onRequestPerformed(RequestOverview requestOverview)
    {
        final Map<String, Serializable> data = new HashMap<>();
        data.put("event_type", "request_performed_event");
        data.putAll(RequestMapper.toMap(requestOverview));
        addCommonFields(data);
        dispatchEvent(data, "request_performed_event");
    }

    /**
     * Used by start() when the event filter is disabled; goes through dispatchEvent like any other
     * event.
     */
    @VisibleForTesting
    void sendGeneralData()
    {
        final HashMap<String, Serializable> generalData = buildGeneralData();
        addCommonFields(generalData);
        dispatchEvent(generalData, "general_data_event");
    }

    /**
     * The parameter shadows the dataSink field, and callers here pass that field. No
     * AnalyticsEvent is built and neither the module flag nor the per-key filter is checked.
     */
    @VisibleForTesting
    void sendGeneralDataTo(DataSink dataSink)
    {
        final HashMap<String, Serializable> generalData = buildGeneralData();
        addCommonFields(generalData);
        dataSink.accept(generalData);
    }

    /**
     * Removes ts, tz and privacy_consent from the snapshot, so time reaches the event only through
     * event_timestamp and event_time_zone from addCommonFields, and consent is not sent. Snapshot
     * keys sdk_code_version, os_version and mad_id are later replaced by the common fields of the
     * same names.
     */
    private HashMap<String, Serializable> buildGeneralData()
    {
        Profile profile = profileFactory.build();

        final HashMap<String, Serializable> generalData = new HashMap<>();
        generalData.put("event_type", "general_data_event");
        generalData.put("type", "sdk_engage_analytics");
        generalData.putAll(ProfileSnapshot.toMap(profile));
        generalData.remove("ts");
        generalData.remove("tz");
        generalData.remove("privacy_consent");

        return generalData;
    }

    /**
     * error_message appears only when errorMessage is non-null; platform is stored under
     * push_provider as given, null included, since HashMap accepts null values.
     */
    @Override
    public void onDeviceRegistered(String platform, String errorMessage)
    {
        final Map<String, Serializable> data = new HashMap<>();
        data.put("event_type", "device_registered_event");
        data.put("push_provider", platform);
        if (errorMessage != null)
        {
            data.put("error_message", errorMessage);
        }
        addCommonFields(data);
        dispatchEvent(data, "device_registered_event");
    }

    @Override
    public void onDeviceOptIn(String errorMessage)
    {
        final Map<String, Serializable> data = new HashMap<>();
        data.put("event_type", "device_opt_in_event");
        if (errorMessage != null)
        {
            data.put("error_message", errorMessage);
        }
        addCommonFields(data);
        dispatchEvent(data, "device_opt_in_event");
    }

    @Override
    public void onDeviceOptOut(String errorMessage)
    {
        final Map<String, Serializable> data = new HashMap<>();
        data.put("event_type", "device_opt_out_event");
        if (errorMessage != null)
        {
            data.put("error_message", errorMessage);
        }
        addCommonFields(data);
        dispatchEvent(data, "device_opt_out_event");
    }

    /**
     * load_duration is stored as a boxed Long, unchanged.
     */
    @Override
    public void onResourceRequest(long loadDuration)
    {
        final Map<String, Serializable> data = new HashMap<>();
        data.put("event_type", "resource_request_event");
        data.put("load_duration", loadDuration);
        addCommonFields(data);
        dispatchEvent(data, "resource_request_event");
    }

    @Override
    public void onPushReceived(PushMessage message)
    {
        sendPushNotificationEvent("received", message);
    }

    @Override
    public void onPushPresented(PushMessage message)
    {
        sendPushNotificationEvent("presented", message);
    }

    @Override
    public void onPushClicked(PushMessage message)
    {
        sendPushNotificationEvent("clicked", message);
    }

    /**
     * Shared by the three push callbacks, which differ only in state (received, presented or
     * clicked); message must be non-null because its id is read.
     */
    void sendPushNotificationEvent(String state, PushMessage message)
    {
        final Map<String, Serializable> data = new HashMap<>();
        data.put("event_type", "push_notification_event");
        data.put("push_id", message.getId());
        data.put("state", state);
        addCommonFields(data);
        dispatchEvent(data, "push_notification_event");
    }

    /**
     * Steps without extra data pass null, which sendIntegrationEvent treats as no extra_info.
     */
    @Override
    public void onRemoteMessageDecodedMap()
    {
        sendIntegrationEvent("remote_message_decoded_map", null);
    }

    @Override
    public void onRemoteMessageDecodedString()
    {
        sendIntegrationEvent("remote_message_decoded_string", null);
    }

    @Override
    public void onRemoteMessagePresented()
    {
        sendIntegrationEvent("remote_message_presented", null);
    }

    /**
     * Provider name and token are nested inside extra_info instead of sitting at the top level of
     * the event.
     */
    @Override
    public void onPushProviderAdded(PushProvider pushProvider)
    {
        final HashMap<String, Serializable> extraInfo = new HashMap<>();
        extraInfo.put("push_provider", pushProvider.getName());
        extraInfo.put("push_provider_token", pushProvider.getToken());
        sendIntegrationEvent("push_provider_added", extraInfo);
    }

    @Override
    public void onUserAdded()
    {
        sendIntegrationEvent("user_added", null);
    }

    @Override
    public void onUserAddressAdded()
    {
        sendIntegrationEvent("user_address_added", null);
    }

    /**
     * extraInfo is copied into a HashMap, which is Serializable unlike the Map interface, so it
     * can be stored as a value; a null or empty map leaves extra_info out.
     */
    @VisibleForTesting
    void sendIntegrationEvent(String step, Map<String, Serializable> extraInfo)
    {
        final Map<String, Serializable> data = new HashMap<>();
        data.put("event_type", "engage_integration_event");
        data.put("integration_step", step);
        if (extraInfo != null && !extraInfo.isEmpty())
        {
            data.put("extra_info", new HashMap<>(extraInfo));
        }
        addCommonFields(data);
        dispatchEvent(data, "engage_integration_event");
    }

    /**
     * hour is stored as DateFormatter text, unlike load_duration and the initialization time,
     * which stay numeric.
     */
    @Override
    public void onSchedulerTriggered(String action, long hour)
    {
        final Map<String, Serializable> data = new HashMap<>();
        data.put("event_type", "scheduler_triggered_event");
        data.put("action_triggered", action);
        data.put("triggering_hour", DateFormatter.format(hour));
        addCommonFields(data);
        dispatchEvent(data, "scheduler_triggered_event");
    }

    /**
     * sdk_module is fixed to engage for this module's initialization metrics.
     */
    @Override
    public void onSdkInitialized(long initializationTime, boolean initializationOnMainThread)
    {
        final Map<String, Serializable> data = new HashMap<>();
        data.put("event_type", "sdk_initialization_time_event");
        data.put("sdk_initialization_time", initializationTime);
        data.put("sdk_main_thread_initialization", initializationOnMainThread);
        data.put("sdk_module", "engage");
        addCommonFields(data);
        dispatchEvent(data, "sdk_initialization_time_event");
    }

    /**
     * The map must already hold event_timestamp as a Long, which addCommonFields puts, because the
     * job casts it. Example: with filtering on and isEventEnabled("push_notification_event")
     * false, a push event returns here and nothing is queued; with filtering off every key passes
     * this check.
     */
    private void dispatchEvent(final Map<String, Serializable> data, final String key)
    {
        AnalyticsConfig configs = settings.getConfig();

        if (!EngageModules.engageAnalytics.isEnabled() || (configs.isEventFilterEnabled() && !configs.isEventEnabled(key)))
        {
            return;
        }

        final boolean isRealtime;

        // In development every event except request events is sent right away
        if (InLocoEngagementOptions.getInstance(ContextHolder.getContext()).isDevelopmentEnvironment())
        {
            isRealtime = !key.equals("request_performed_event");
        }
        else
        {
            // Outside development the current config decides per key whether the event is
            // realtime.
            isRealtime = configs.isRealtimeEvent(key);
        }

        // Send-or-queue is decided on the caller's thread; the AnalyticsEvent is built and handed
        // to storage on the background executor, which reads the captured map later.
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    @Override
                    public void run()
                    {
                        AnalyticsEvent event = new AnalyticsEvent(
                                (Long) data.get("event_timestamp"),
                                data,
                                key
                        );

                        if (isRealtime)
                        {
                            storageManager.sendRealtime(event);
                        }
                        else
                        {
                            storageManager.enqueue(event);
                        }
                    }
                })
                .withErrorHandler(new ErrorHandler()
                {
                    @Override
                    public void onError(Throwable error)
                    {
                        // Only unrecoverable errors stop analytics; any other error is dropped by
                        // this handler.
                        if (ErrorClassifier.isUnrecoverable(error))
                        {
                            stop();
                        }
                    }
                })
                .withModule(EngageModules.engageAnalytics)
                .submit();
    }

    /**
     * Builds a fresh Profile for each event. sdt and event_timestamp come from the same timestamp,
     * so they describe one instant, and event_id is a new random UUID on every call. Keys written
     * here replace same-named keys already in the map.
     */
    private void addCommonFields(Map<String, Serializable> data)
    {
        Profile profile = profileFactory.build();
        long timestamp = profile.getTimestamp();
        data.put("sdt", DateFormatter.format(new Date(timestamp)));
        data.put("event_timestamp", timestamp);
        data.put("event_time_zone", profile.getTimeZone());
        data.put("sdk_code_version", profile.getSdkCodeVersion());
        data.put("os_version", String.valueOf(profile.getOsVersion()));
        // Read at event time, so each event carries whatever session id is current when it is
        // built.
        data.put("app_session_id", SessionIds.sessionId);
        data.put("event_id", UUID.randomUUID().toString());
        data.put("mad_id", profile.getMadId());
    }

    /**
     * ErrorReporter and StorageManager both receive this object in initializeComponents; this logs
     * the throwable and then stops analytics.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        logger.logError(TAG, throwable, EngageModules.engageAnalytics);
        stop();
    }

    /**
     * The context argument is not used.
     */
    @Override
    public void onRequestOverview(Context context, RequestOverview requestOverview)
    {
        onRequestPerformed(requestOverview);
    }

    /**
     * Collects dependencies without checks; build() runs the constructor at once, which sets the
     * global context, builds storage and registers the consent listener.
     */
    public static class EngagementAnalyticsBuilder
    {
        private Context context;
        private ErrorLogger logger;
        private ProfileFactory profileFactory;
        private EngagementSettings settings;
        private NetworkStatus networkManager;
        private ConsentManager sessionListener;

        public EngagementAnalyticsBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public EngagementAnalyticsBuilder setLogger(ErrorLogger logger)
        {
            this.logger = logger;
            return this;
        }

        public EngagementAnalyticsBuilder setProfileFactory(ProfileFactory profileFactory)
        {
            this.profileFactory = profileFactory;
            return this;
        }

        public EngagementAnalyticsBuilder setSettings(EngagementSettings settings)
        {
            this.settings = settings;
            return this;
        }

        public EngagementAnalyticsBuilder setNetworkManager(NetworkStatus networkManager)
        {
            this.networkManager = networkManager;
            return this;
        }

        public EngagementAnalyticsBuilder setSessionListener(ConsentManager sessionListener)
        {
            this.sessionListener = sessionListener;
            return this;
        }

        public EngagementAnalytics build()
        {
            return new EngagementAnalytics(this);
        }
    }
}
