package com.nornera.android.common.usersession;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.core.SdkModule;
import com.nornera.android.common.core.SdkModules;
import com.nornera.android.core.private_.ConnectionMonitor;
import com.nornera.android.core.private_.DefaultConnectionMonitor;
import com.nornera.android.core.private_.Endpoint;
import com.nornera.android.core.private_.FactoryConfig;
import com.nornera.android.core.private_.PackageManagerHelper;
import com.nornera.android.core.private_.RetryPolicy;
import com.nornera.android.core.private_.StateStore;
import com.nornera.android.core.private_.StorageManager;
import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.schedulers.SchedulerImpl;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.job_scheduler.JobSchedulerWrapper;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.util.time.TimeProviderImpl;

/**
 * The composition root of the common SDK: builds each service once, with its collaborators, and
 * gives the common modules the parts they configure and start. The event bus runs from here on.
 */
public class ServiceFactory
{
    /**
     * A request that fails on the way is sent again up to twice, after 1 s and then 2 s.
     */
    private static final int REQUEST_RETRIES = 2;

    private static final long REQUEST_RETRY_DELAY_MS = 1000;

    private final Context context;

    private final TimeProvider timeProvider = new TimeProviderImpl();

    private final ThreadedEventBus eventBus;

    private final ConnectionMonitor connectionMonitor;

    private final RetryPolicy retryPolicy;

    private final Tracker configurationManager;

    private final PrivacyConsentSettingsImpl consentSettings;

    private final PrivacyEventManager privacyEventManager;

    private final ConfigSettings configSettings;

    private final PermissionManager permissionManager;

    private final SdkErrorReporter errorReporter;

    private final EventsManager eventsManager;

    private final RegistrationController remoteConfigController;

    private final PropertyStoreImpl propertyStore;

    private final UserProfileStoreImpl userProfileStore;

    private final RegistrationManager registrationManager;

    private final InstallationIdProvider installationIdProvider;

    private final UsageSource usageSource;

    private final InstallTypeHandler installTypeHandler;

    private final CrashHandler crashHandler = new CrashHandler();

    private final StorageManager storageManager;

    private final LocationServiceImpl configService;

    private final EventClassRegistrar eventClassRegistrar;

    private final PovEventTracker accountTracker;

    private final UserSessionManager userSessionManager;

    private final PeriodicEventsManager periodicEventsManager;

    private final IrregularityMonitor irregularityMonitor;

    private final DeviceDataManager deviceDataManager;

    public ServiceFactory(Context context, InLocoOptions options, FactoryConfig factoryConfig)
    {
        this.context = factoryConfig.getContext();
        SdkOptionsStore optionsStore = SdkOptionsStore.getInstance(this.context);

        eventBus = new ThreadedEventBus(this.context);
        eventBus.start();

        connectionMonitor = new DefaultConnectionMonitor();
        retryPolicy = new RetryPolicy(REQUEST_RETRIES, REQUEST_RETRY_DELAY_MS);

        RemoteConfigStorage remoteConfigStorage = new RemoteConfigStorage();
        JsonSource storedConfig = remoteConfigStorage.load();
        configurationManager = new Tracker.TrackerBuilder()
                .withConfigSource(storedConfig)
                .withEventManager(eventBus)
                .withTimeProvider(timeProvider)
                .withConnectionMonitor(connectionMonitor)
                .withConfigProvider(new SyncIntervals())
                .withStateStore(new StateStore(this.context))
                .build();

        PrivacyConfig privacyConfig = configurationManager.getPrivacyConfig();
        consentSettings = new PrivacyConsentSettingsImpl.Builder()
                .setStatus(optionsStore.getConsent())
                .setSdkOptOut(optionsStore.isSdkOptOut())
                .setRemoteOptOut(privacyConfig.isOptOut())
                .setLocalOptOut(optionsStore.isPrivacyConsentRequired())
                .setConsentTypes(privacyConfig.getCountryCodes() != null ? privacyConfig.getCountryCodes()
                        : PrivacyConfig.GDPR_COUNTRY_CODES)
                .setEventBus(eventBus)
                .setStore(optionsStore)
                .build();
        privacyEventManager = new PrivacyEventManager.Builder()
                .setSettings(consentSettings)
                .setTimeProvider(timeProvider)
                .setEventBus(eventBus)
                .build();

        configSettings = new ConfigSettings(this.context, optionsStore, consentSettings, timeProvider);
        permissionManager = new PermissionManager(this.context, eventBus);

        Scheduler scheduler = new SchedulerImpl(this.context, new JobSchedulerWrapper(), new AlarmHelper(this.context));
        TaskScheduler taskScheduler = new JobTaskScheduler(this.context, scheduler);

        errorReporter = new SdkErrorReporter.Builder()
                .setAppId(options.getAppId())
                .setContext(this.context)
                .setEventStorage(LogStorageConfigs.errorNotifierConfig())
                .setConfig(configurationManager.getErrorNotifierConfig())
                .setTimeProvider(timeProvider)
                .setUserParams(consentSettings)
                .setStream(eventBus)
                .setOptions(retryPolicy)
                .setNetwork(periodicRequest(taskScheduler, "ErrorNotifier", SdkModules.ERROR_UPLOAD_MODULE,
                        RequestFactory.buildErrorNotifierRequest(configurationManager.getErrorNotifierConfig())))
                .build();
        eventBus.setErrorLogger(new ErrorLogger(errorReporter));
        storageManager = new StorageManager.Builder()
                .setContext(this.context)
                .setEndpoint(Endpoint.analytics())
                .setExceptionHandler(errorReporter)
                .build();

        eventsManager = new EventsManager.Builder()
                .setContext(this.context)
                .setLogger(errorReporter)
                .setClock(timeProvider)
                .setConnectionMonitor(connectionMonitor)
                .setStream(eventBus)
                .setNetworkState(consentSettings)
                .setDeviceInfoProvider(configSettings)
                .setStorageConfig(retryPolicy)
                .setAppConfigProvider(configurationManager)
                .setPrimaryScheduler(periodicRequest(taskScheduler, "Events", SdkModules.EVENTS_MODULE,
                        RequestFactory.buildEventsRequest(configurationManager.getEventsConfig())))
                .setSecondaryScheduler(periodicRequest(taskScheduler, "CriticalEvents", SdkModules.EVENTS_MODULE,
                        RequestFactory.buildCriticalEventsRequest(configurationManager.getCriticalEventsConfig())))
                .build();

        configService = new LocationServiceImpl.Builder()
                .setSettings(configSettings)
                .setNetworkChecker(connectionMonitor)
                .setLogger(errorReporter)
                .setRetryPolicy(retryPolicy)
                .setEventQueue(eventBus)
                .build();
        ConfigsLoader configsLoader = new ConfigsLoader.ConfigsLoaderBuilder()
                .setContext(this.context)
                .setStorage(configService)
                .setLogger(errorReporter)
                .setLastTimestamp(storedConfig != null ? storedConfig.getTimestamp() : 0)
                .build();
        remoteConfigController = new RegistrationController.Builder()
                .setDispatcher(eventBus)
                .setConfigsLoader(configsLoader)
                .setConfigStorage(remoteConfigStorage)
                .setUpdateScheduler(periodicRequest(taskScheduler, "RemoteConfig", SdkModules.REMOTE_CONFIG_MODULE,
                        RemoteConfigRequestFactory.createRequest(configurationManager.getConfigHandlerConfig())))
                .build();

        propertyStore = new PropertyStoreImpl(eventBus, new PropertiesStorage());
        userProfileStore = new UserProfileStoreImpl(eventBus, propertyStore);
        registrationManager = new RegistrationManager.Builder()
                .setDispatcher(eventBus)
                .setRegistrationStorage(new SharedPrefsRegistrationStorage())
                .setRegistrationSource(configSettings)
                .setPropertyStore(propertyStore)
                .setTimeProvider(timeProvider)
                .setRequestSender(eventsManager)
                .setErrorLogger(errorReporter)
                .setRecovery(new RegistrationRecovery(this.context, scheduler))
                .build();

        installationIdProvider = new EncryptedInstallationIdProvider(this.context, options.getAppId());
        usageSource = new AndroidUsageSource(this.context);
        installTypeHandler = InstallTypeHandler.builder()
                .setContext(this.context)
                .setLogger(errorReporter)
                .setStream(eventBus)
                .setInstallInfoProvider(InstallStateManager.getInstance(this.context))
                .build();

        eventClassRegistrar = new EventClassRegistrar(eventBus, new DefaultRequestHandler(configSettings, timeProvider));
        accountTracker = new PovEventTracker.Builder()
                .setExecutor(eventBus)
                .setEventSender(eventsManager)
                .setStorage(new PovStorage(this.context))
                .setMetadataProvider(configSettings)
                .setTimer(timeProvider)
                .build();
        userSessionManager = new UserSessionManager.Builder()
                .setContext(this.context)
                .setAppActionMonitor(new AppActionMonitor())
                .setTimeProvider(timeProvider)
                .setConfigManager(configurationManager)
                .setUserSessionStorage(new UserSessionStorage(this.context))
                .setTrackScreens(options.isScreenTrackingEnabled())
                .setEventStream(eventBus)
                .build();
        periodicEventsManager = new PeriodicEventsManager.Builder()
                .setUserParams(configSettings)
                .setStream(eventBus)
                .setTimeProvider(timeProvider)
                .build();
        irregularityMonitor = buildIrregularityMonitor(taskScheduler, configurationManager.getCoreConfig());
        deviceDataManager = new DeviceDataManager(this.context,
                periodicRequest(taskScheduler, "DeviceData", SdkModules.SDK_MODULE,
                        DeviceDataRequests.createRequest(configurationManager.getDeviceInfoConfig().getCollectionPeriod())),
                configurationManager, eventBus, permissionManager, errorReporter);
    }

    /**
     * The irregularity checks: the root detector's readings judged by the detector, recorded at
     * the interval of the core configuration (sooner when the bitmap changed, after the safety
     * interval).
     */
    private IrregularityMonitor buildIrregularityMonitor(TaskScheduler taskScheduler, CoreConfig coreConfig)
    {
        RootDetector rootDetector = new RootDetector.RootDetectorBuilder()
                .withAppPackageNames(coreConfig.getRootAppsPackageNames())
                .withRootOnlyPackageNames(coreConfig.getRootOnlyAppsPackageNames())
                .withPathsNotWritable(coreConfig.getPathsNotWritable())
                .withRootProperties(coreConfig.getRootProps())
                .withRootFiles(coreConfig.getRootFiles())
                .withContext(context)
                .withRuntime(Runtime.getRuntime())
                .withPackageManagerHelper(new PackageManagerHelper(context))
                .withTelephonyInfoCollector(new TelephonyInfoProvider(context, permissionManager))
                .build();
        DefaultIrregularityDetector detector = new DefaultIrregularityDetector.IrregularityDetectorBuilder()
                .withEmulatorModels(coreConfig.getEmulatorModels())
                .withEmulatorHardware(coreConfig.getEmulatorHardware())
                .withEmulatorProducts(coreConfig.getEmulatorProducts())
                .withEvidenceCollector(rootDetector)
                .withEventStream(eventBus)
                .withContext(context)
                .build();
        return new IrregularityMonitor.Builder()
                .setStream(periodicRequest(taskScheduler, "Irregularity", SdkModules.SDK_MODULE,
                        IrregularityRequests.createRequest(coreConfig.getIrregularityEventSendingInterval())))
                .setStore(detector)
                .setClock(timeProvider)
                .setLongWindow(coreConfig.getIrregularityEventSendingInterval())
                .setShortWindow(coreConfig.getIrregularityEventSafetySendingInterval())
                .setDispatcher(eventBus)
                .setHistory(new IrregularityStorage(context))
                .build();
    }

    private PeriodicRequestScheduler periodicRequest(TaskScheduler taskScheduler, String name, SdkModule module,
                                                     PeriodicRequestSettings settings)
    {
        return new PeriodicRequestScheduler.PeriodicRequestSchedulerBuilder()
                .setContext(context)
                .setEventStream(eventBus)
                .setRequestRegistry(new PeriodicRequestRegistry(context, name))
                .setTaskId(name)
                .setClassName(name)
                .setModule(module)
                .setRequestScheduler(taskScheduler)
                .setTimeProvider(timeProvider)
                .setPermissionsHelper(permissionManager)
                .setRequestSettings(settings)
                .build();
    }

    public ThreadedEventBus getEventBus()
    {
        return eventBus;
    }

    public UserProfileStore getUserProfileStore()
    {
        return userProfileStore;
    }

    public PrivacyConsentSettings getConsentSettings()
    {
        return consentSettings;
    }

    public InstallationIdProvider getInstallationIdProvider()
    {
        return installationIdProvider;
    }

    public RegistrationManager getRegistrationManager()
    {
        return registrationManager;
    }

    public AddressLookupListener getAccountTracker()
    {
        return accountTracker;
    }

    public LocationService getGeocoder()
    {
        return configService;
    }

    public UsageSource getUsageSource()
    {
        return usageSource;
    }

    public CrashHandler getCrashHandler()
    {
        return crashHandler;
    }

    public StorageManager getStorageManager()
    {
        return storageManager;
    }

    /**
     * Events published here reach the analytics pipeline.
     */
    public CoreServices.EventService getAnalyticsLogger()
    {
        return new CoreServices.EventService()
        {
            /**
             * The raw events reach the pipeline as SDK events from here on.
             */
            @Override
            public void configure()
            {
                eventClassRegistrar.register();
            }

            @Override
            public void start()
            {
            }

            @Override
            public void track(Event event)
            {
                eventBus.publish(event);
            }
        };
    }

    /**
     * Uploads the SDK's errors once started.
     */
    public CoreServices.ErrorService getErrorNotifier()
    {
        return new CoreServices.ErrorService()
        {
            @Override
            public void configure()
            {
            }

            @Override
            public void start()
            {
                errorReporter.flush();
            }

            @Override
            public void notifyError(String tag, Throwable error, SdkModule module)
            {
                errorReporter.logError(tag, error, module);
            }

            @Override
            public void report(String tag, Throwable error, SdkModule module)
            {
                errorReporter.logError(tag, error, module);
            }
        };
    }

    /**
     * Listens for new remote configurations, and announces the events configuration on start.
     */
    public CoreServices.ConfigurationService getConfigurationManager()
    {
        return new CoreServices.ConfigurationService()
        {
            @Override
            public void configure()
            {
                configurationManager.start();
            }

            @Override
            public void start()
            {
                configurationManager.stop();
            }

            @Override
            public CoreConfig getCoreConfig()
            {
                return configurationManager.getCoreConfig();
            }
        };
    }

    /**
     * Schedules the remote configuration, and asks for it at once the first time.
     */
    public CoreServices.Service getRemoteConfigManager()
    {
        return new BaseService()
        {
            @Override
            public void configure()
            {
                remoteConfigController.start();
            }

            @Override
            public void start()
            {
                remoteConfigController.enable();
            }
        };
    }

    public CoreServices.Service getPermissionMonitor()
    {
        return new BaseService()
        {
            @Override
            public void configure()
            {
                permissionManager.subscribe();
            }
        };
    }

    /**
     * Reports how this install began.
     */
    public CoreServices.Service getAppStateManager()
    {
        return new BaseService()
        {
            @Override
            public void start()
            {
                installTypeHandler.onInstall();
            }
        };
    }

    /**
     * Subscribes the events pipeline and its senders, then lets buffered events out after a
     * while even if some SDK never sends its events configuration.
     */
    public CoreServices.Service getEventsManager()
    {
        return new BaseService()
        {
            @Override
            public void configure()
            {
                eventsManager.start();
            }

            @Override
            public void start()
            {
                eventsManager.stop();
            }
        };
    }

    /**
     * Follows the consent settings and reports privacy changes.
     */
    public CoreServices.Service getSdkStateManager()
    {
        return new BaseService()
        {
            @Override
            public void configure()
            {
                consentSettings.start();
                privacyEventManager.registerListeners();
            }

            @Override
            public void start()
            {
                privacyEventManager.start();
            }
        };
    }

    /**
     * Registers the device, and sends the registration again whenever it changed.
     */
    public CoreServices.Service getUserManager()
    {
        return new BaseService()
        {
            @Override
            public void configure()
            {
                registrationManager.start();
            }

            @Override
            public void start()
            {
                registrationManager.onForeground();
            }
        };
    }

    /**
     * Follows the app's activities: first opening, app opens, sessions and screens.
     */
    public CoreServices.Service getSessionManager()
    {
        return new BaseService()
        {
            @Override
            public void start()
            {
                userSessionManager.start(eventBus);
            }
        };
    }

    /**
     * The irregularity monitor and the device data manager: they subscribe on configure, and
     * record and collect at their intervals once started.
     */
    public CoreServices.Service getLifecycleMonitor()
    {
        return new BaseService()
        {
            @Override
            public void configure()
            {
                irregularityMonitor.start();
                deviceDataManager.start();
            }

            @Override
            public void start()
            {
                irregularityMonitor.stop();
                deviceDataManager.stop();
            }
        };
    }

    /**
     * Sends the account events stored in the last day once more.
     */
    public CoreServices.Service getEventsUploader()
    {
        return new BaseService()
        {
            @Override
            public void start()
            {
                accountTracker.onComplete();
            }
        };
    }

    /**
     * The daily general-data and dependencies events.
     */
    public CoreServices.Service getEventsScheduler()
    {
        return new BaseService()
        {
            @Override
            public void start()
            {
                periodicEventsManager.start();
            }
        };
    }

    /*
     * The critical events go through the events manager's second sender, and the common SDK has
     * no diagnostics of its own: nothing more to configure or start.
     */
    public CoreServices.Service getCriticalEventsManager()
    {
        return new BaseService();
    }

    public CoreServices.Service getDiagnosticsManager()
    {
        return new BaseService();
    }

    /**
     * A part handed to the modules that does nothing unless it says otherwise.
     */
    private static class BaseService implements CoreServices.Service
    {
        @Override
        public void configure()
        {
        }

        @Override
        public void start()
        {
        }
    }
}
