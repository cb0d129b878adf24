package com.nornera.android.engagement.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.ErrorConfig;
import com.nornera.android.core.Module;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.LogSettings;
import com.nornera.android.core.permissions.DefaultPermissionsFragment;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.private_.CoreConfig;
import com.nornera.android.core.private_.CoreSettings;
import com.nornera.android.core.private_.NetworkStatus;
import com.nornera.android.core.private_.ReloadDelayStorage;
import com.nornera.android.core.private_.RequestCallback;
import com.nornera.android.core.private_.RequestOverviewListener;
import com.nornera.android.core.provider.CoreDependencyBundle;
import com.nornera.android.core.provider.CoreDependencyBundleImpl;
import com.nornera.android.core.provider.DependencyProvider;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.private_.ContextHolder;

import java.util.List;

/**
 * The engagement SDK's services, built once per process from the EngageInitTask that the main
 * module's start hands in. Each getter gives the one instance of its service.
 */
public final class EngageServices
{
    /**
     * Reports an error of a background step against a module.
     */
    public interface ErrorReporter
    {
        void report(String tag, Throwable error, Module module);
    }

    /**
     * Reports an error an entry point caught, as its error config says.
     */
    public interface EntryErrorHandler
    {
        void handleError(String tag, Throwable error, ErrorConfig config);
    }

    /**
     * Records a scheduled action that woke the SDK up.
     */
    public interface ActionRecorder
    {
        void record(String action, long time);
    }

    /**
     * Sends the analytics events that are waiting.
     */
    public interface EventUploader
    {
        void upload();
    }

    private static final String CORE_BUNDLE = CoreDependencyBundle.class.getName();

    private static volatile EngageServices services;

    private final CoreDependencyBundle core;
    private final ErrorLogger errorManager;
    private final PrivacyConsentManager consentManager;
    private final DeviceRegistryStore deviceRegistry;
    private final PreferencesAuthenticationStore authenticationStore;
    private final DefaultApiValidator apiValidator;
    private final EngagementApiImpl api;
    private final EngageConfigManager configManager;
    private final EngagementAnalytics analytics;
    private final RemoteConfigManager remoteConfig;

    private NotificationPresenter presenter;
    private final DiagnosticsMonitor diagnostics;

    private EngageServices(EngageInitTask task)
    {
        Context context = task.getContext();
        InLocoEngagementOptions options = task.getOptions();
        CoreConfig coreConfig = task.getCoreConfig();
        core = coreBundle(coreConfig);
        TimeProvider timeProvider = core.getTimeProvider();
        errorManager = errorLogger(core.getErrorNotifier());
        consentManager = new PrivacyConsentManager(coreConfig.hasPrivacyConsent());
        deviceRegistry = new DeviceRegistryStore(context);
        authenticationStore = new PreferencesAuthenticationStore(context);
        apiValidator = new DefaultApiValidator();
        NetworkStatus networkStatus = new NetworkStatus(context);
        ProfileFactory profileFactory = new ProfileFactory.ProfileFactoryBuilder()
                .setContext(context)
                .setAppId(options.getApplicationId())
                .setListener(consentManager)
                .build();
        api = new EngagementApiImpl.EngagementApiBuilder()
                .setContext(context)
                .setNetworkChecker(networkStatus)
                .setTimeProvider(timeProvider)
                .setLogger(errorManager)
                .setProfileFactory(profileFactory)
                .build();
        configManager = new EngageConfigManager.EngageConfigManagerBuilder()
                .setContext(context)
                .setLogger(errorManager)
                .setStorage(new ReloadDelayStorage(context, new EngageConfigHandler(context).getUniqueName()))
                .setLoader(api)
                .setExpiryChecker(new ConfigExpiryChecker())
                .build();
        analytics = new EngagementAnalytics.EngagementAnalyticsBuilder()
                .setContext(context)
                .setLogger(errorManager)
                .setProfileFactory(profileFactory)
                .setSettings(configManager)
                .setNetworkManager(networkStatus)
                .setSessionListener(consentManager)
                .build();
        remoteConfig = new RemoteConfigManager.Builder()
                .setContext(context)
                .setRequestApi(api)
                .setAuthManager(authenticationStore)
                .setApiValidator(apiValidator)
                .setErrorNotifier(core.getErrorNotifier())
                .setDeviceRegistry(deviceRegistry)
                .setPushAlarmHelper(new PushAlarmHelper(core.getScheduler()))
                .setAnalyticsManager(analytics)
                .setUserParamsProvider(profileFactory)
                .setPrivacyManager(consentManager)
                .setTimeProvider(timeProvider)
                .build();
        presenter = new PushNotificationPresenter(context, new EngageImageLoader(api, analytics), remoteConfig);
        diagnostics = new DiagnosticsMonitor(context, new DeviceRequirements(context, deviceRegistry),
                new RequirementTableFormatter());
    }

    /**
     * The core's bundle (errors, permissions, clock, scheduler): the one registered in
     * DependencyProvider, else one made here, with the engagement's critical error log, and
     * registered.
     */
    private static CoreDependencyBundle coreBundle(CoreConfig coreConfig)
    {
        CoreDependencyBundle bundle = DependencyProvider.getDependencyBundle(CORE_BUNDLE);
        if (bundle == null)
        {
            bundle = new CoreDependencyBundleImpl.Builder()
                    .context(coreConfig.getContext())
                    .errorConfig(errorLogConfig(coreConfig.getErrorLog()))
                    .extraErrorParams(coreConfig.getErrorParams())
                    .permissionsFragmentBuilder(new DefaultPermissionsFragment.Builder())
                    .build();
            DependencyProvider.registerDependencyBundle(CORE_BUNDLE, bundle);
        }
        return bundle;
    }

    /**
     * The error notifier as the error logger the engagement parts take (the core's notifier,
     * CriticalErrorManager, is one).
     */
    private static ErrorLogger errorLogger(final ErrorNotifier notifier)
    {
        if (notifier instanceof ErrorLogger)
        {
            return (ErrorLogger) notifier;
        }
        return new ErrorLogger()
        {
            @Override
            public void start()
            {
                notifier.start();
            }

            @Override
            public void stop()
            {
                notifier.stop();
            }

            @Override
            public void logError(String tag, Throwable throwable, Module module)
            {
                notifier.notifyError(tag, throwable, module);
            }

            @Override
            public void logError(String tag, Throwable throwable, Module module, boolean uploadNow)
            {
                notifier.notifyError(tag, throwable, module);
            }
        };
    }

    private static DataControllerConfig errorLogConfig(LogSettings errorLog)
    {
        DataControllerConfig config = new DataControllerConfig();
        config.setService(RestfulMethod.post(errorLog.getEndpoint().getUrl()));
        config.setDatabaseName(errorLog.getStorageName());
        config.setDatabaseVersion(errorLog.getMode());
        config.setDataControllerId(errorLog.getLogName());
        return config;
    }

    /**
     * Builds the services on the first call of the process; later calls keep them.
     */
    public static synchronized void initialize(EngageInitTask task)
    {
        if (services == null)
        {
            services = new EngageServices(task);
        }
    }

    /**
     * Stops the services' background work and drops them (what they stored stays); the next
     * initialize builds new ones.
     */
    @VisibleForTesting
    public static synchronized void reset()
    {
        if (services != null)
        {
            if (services.configManager.reloader != null)
            {
                services.configManager.reloader.stop();
            }
            services.analytics.stop();
            services.diagnostics.stop();
            services.errorManager.stop();
            DependencyProvider.clearDependencyBundle(CORE_BUNDLE);
            CriticalErrorManager.reset();
            services = null;
        }
    }

    private static EngageServices get()
    {
        EngageServices current = services;
        if (current == null)
        {
            throw new IllegalStateException("The engagement services are not initialized");
        }
        return current;
    }

    public static RemoteConfigService engageController()
    {
        return get().remoteConfig;
    }

    public static RemoteConfigService getPushManager()
    {
        return get().remoteConfig;
    }

    /**
     * A click on a notification the SDK showed: it is registered (the engaged URLs), then the
     * message's main action opens.
     */
    public static ClickTracker getClickTracker()
    {
        final RemoteConfigService controller = get().remoteConfig;
        return new ClickTracker()
        {
            @Override
            public void trackClick(PushMessage message, RequestCallback<Void> callback)
            {
                controller.trackClick(message, callback);
                List<String> actions = message.getActions().getActionList();
                if (!actions.isEmpty())
                {
                    try
                    {
                        ContextHolder.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actions.get(0)))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        DevLogger.w("No app opens the message's action " + actions.get(0));
                    }
                }
            }
        };
    }

    public static DeviceRegistry userDataStore()
    {
        return get().deviceRegistry;
    }

    public static DeviceRegistry getDataManager()
    {
        return get().deviceRegistry;
    }

    public static NotificationPresenter notificationPresenter()
    {
        return get().presenter;
    }

    public static EngagementEvents devModeNotifier()
    {
        return get().analytics;
    }

    public static EngagementEvents getSdkAnalytics()
    {
        return get().analytics;
    }

    public static EngagementAnalytics getRequestManager()
    {
        return get().analytics;
    }

    public static RequestOverviewListener overviewReporter()
    {
        return get().analytics;
    }

    public static ActionRecorder getActionRecorder()
    {
        final EngagementEvents events = get().analytics;
        return new ActionRecorder()
        {
            @Override
            public void record(String action, long time)
            {
                events.onSchedulerTriggered(action, time);
            }
        };
    }

    public static EventUploader getEventUploader()
    {
        final EngagementAnalytics events = get().analytics;
        return new EventUploader()
        {
            @Override
            public void upload()
            {
                events.storageManager.flush();
            }
        };
    }

    public static EngageConfigManager getSdkConfigManager()
    {
        return get().configManager;
    }

    public static EngageConfigManager getConfigurableModels()
    {
        return get().configManager;
    }

    public static CoreSettings settingsManager()
    {
        return get().configManager.getCoreSettings();
    }

    public static ApiValidator getApiValidator()
    {
        return get().apiValidator;
    }

    public static LocationSdkChecker dependencies()
    {
        return new LocationSdkChecker();
    }

    public static AuthenticationStore getAuthenticationStore()
    {
        return get().authenticationStore;
    }

    public static EngagementApi getGeocoder()
    {
        return get().api;
    }

    public static ErrorNotifier getErrorNotifier()
    {
        return get().core.getErrorNotifier();
    }

    public static ErrorLogger errorLogger()
    {
        return get().errorManager;
    }

    public static ErrorReporter getErrorReporter()
    {
        final ErrorNotifier notifier = get().core.getErrorNotifier();
        return new ErrorReporter()
        {
            @Override
            public void report(String tag, Throwable error, Module module)
            {
                notifier.notifyError(tag, error, module);
            }
        };
    }

    /**
     * Errors caught before the services exist are only logged.
     */
    public static EntryErrorHandler errorHandler()
    {
        final EngageServices current = services;
        return new EntryErrorHandler()
        {
            @Override
            public void handleError(String tag, Throwable error, ErrorConfig config)
            {
                DevLogger.e(tag + ": " + error.getMessage());
                if (current != null)
                {
                    current.errorManager.logError(tag, error, EngageModules.engageConfigurableModels, config.isUploadNow());
                }
            }
        };
    }

    /**
     * The permissions handler of the core's dependency bundle, which also receives the answers.
     */
    public static PermissionsHandler permissionsManager()
    {
        return get().core.getPermissionsHandler();
    }

    public static PrivacyConsentManager privacyConsentManager()
    {
        return get().consentManager;
    }

    public static DiagnosticsController getDiagnostics()
    {
        return get().diagnostics;
    }
}
