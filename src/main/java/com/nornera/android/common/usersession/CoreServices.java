package com.nornera.android.common.usersession;

import com.nornera.android.common.core.SdkModule;
import com.nornera.android.core.private_.StorageManager;

/**
 * Where the SDK's parts find the services of the common SDK. The main module hands it the
 * {@link ServiceFactory} that builds them, once per process, before any getter is used.
 */
public final class CoreServices
{
    /**
     * A part the common modules configure and then start.
     */
    public interface Service
    {
        void configure();

        void start();
    }

    /**
     * The configuration manager: the common SDK's current configuration.
     */
    public interface ConfigurationService extends Service
    {
        CoreConfig getCoreConfig();
    }

    /**
     * Receives the SDK's own errors, for the error upload.
     */
    public interface ErrorService extends Service
    {
        void notifyError(String tag, Throwable error, SdkModule module);

        void report(String tag, Throwable error, SdkModule module);
    }

    /**
     * Publishes events for the analytics pipeline.
     */
    public interface EventService extends Service
    {
        void track(Event event);
    }

    private static volatile ServiceFactory factory;

    private CoreServices()
    {
    }

    public static void setServiceFactory(ServiceFactory serviceFactory)
    {
        factory = serviceFactory;
    }

    public static UserProfileStore getUserSession()
    {
        return factory.getUserProfileStore();
    }

    public static PrivacyConsentSettings getConsentManager()
    {
        return factory.getConsentSettings();
    }

    public static AddressLookupListener getAccountTracker()
    {
        return factory.getAccountTracker();
    }

    public static LocationService getGeocoder()
    {
        return factory.getGeocoder();
    }

    public static InstallationIdProvider getInstallationManager()
    {
        return factory.getInstallationIdProvider();
    }

    public static RegistrationManager registrationManager()
    {
        return factory.getRegistrationManager();
    }

    public static UsageSource usageSource()
    {
        return factory.getUsageSource();
    }

    public static EventService eventTracker()
    {
        return factory.getAnalyticsLogger();
    }

    public static EventService getAnalyticsLogger()
    {
        return factory.getAnalyticsLogger();
    }

    public static ErrorService errorNotifier()
    {
        return factory.getErrorNotifier();
    }

    public static ErrorService getErrorNotifier()
    {
        return factory.getErrorNotifier();
    }

    public static ConfigurationService getConfigurationManager()
    {
        return factory.getConfigurationManager();
    }

    public static Service getRemoteConfigManager()
    {
        return factory.getRemoteConfigManager();
    }

    public static Service getSessionManager()
    {
        return factory.getSessionManager();
    }

    public static Service getLifecycleMonitor()
    {
        return factory.getLifecycleMonitor();
    }

    public static Service getPermissionMonitor()
    {
        return factory.getPermissionMonitor();
    }

    public static Service getAppStateManager()
    {
        return factory.getAppStateManager();
    }

    public static Service getEventsManager()
    {
        return factory.getEventsManager();
    }

    public static Service getCriticalEventsManager()
    {
        return factory.getCriticalEventsManager();
    }

    public static Service getEventsUploader()
    {
        return factory.getEventsUploader();
    }

    public static Service getEventsScheduler()
    {
        return factory.getEventsScheduler();
    }

    public static Service getSdkStateManager()
    {
        return factory.getSdkStateManager();
    }

    public static Service getUserManager()
    {
        return factory.getUserManager();
    }

    public static Service getDiagnosticsManager()
    {
        return factory.getDiagnosticsManager();
    }

    public static CrashHandler getCrashHandler()
    {
        return factory.getCrashHandler();
    }

    public static StorageManager getStorageManager()
    {
        return factory.getStorageManager();
    }
}
