/*
 * Builds the five Engage modules, wires their dependencies in a static block, and defines what
 * each does when the module framework initializes or starts it. Every module is an EngageModule.
 * It refuses to initialize without an application id and reports errors to the error notifier. It
 * counts as enabled only while engageConfigurableModels is enabled, so disabling that one module
 * switches all of them off. The main module sets up services and configuration on init and clears
 * stored data on start; each of the others starts a single service.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.CoreConfig;
import com.nornera.android.core.private_.SdkVersions;
import com.nornera.android.core.private_.Stopwatch;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.InLocoPrivate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that encapsulates the logic of initialization of Engage (with options) and its modules
 * separately
 */
public final class EngageModules
{
    private static final String LOG_TAG = LogHelper.getTag(EngageModules.class);

    /**
     * Builds the module named "Engage - Main"; the static block creates it first and gives it no
     * dependents.
     */
    private static EngageModule createMainModule(EngageModule... dependents)
    {

        return new EngageModule(
                "Engage - Main",
                dependents)
        {
            // Turns the core SDK on, applies the log flag and registers the SDK version code. It
            // then builds a CoreConfig with the critical error log, event params, device info,
            // consent flag and the list of all five modules. That config goes to
            // EngageServices.initialize before any EngageServices getter is called below.
            protected void setUp(Context context, final InLocoEngagementOptions options)
            {
                Environment.CoreModulesManager.SDK.enable();
                Environment.setLogEnabled(options.isLogEnabled());

                DevLogger.i(context, "In Loco Engage 4.7.0 is running");

                SdkVersions.register(context, 40700);

                EngageConfigHandler configHandler = new EngageConfigHandler(context);

                EngageSdkConfig config = configHandler.buildConfig();

                CoreConfig dataConfig =
                        new CoreConfig.Builder()
                                .setContext(context)
                                .setErrorLog(LogConfigs.createCriticalErrorLog())
                                .setEventParams(buildEventParams(options))
                                .setDeviceInfo(DeviceInfo.collect())
                                .setPrivacyConsent(options.hasGivenPrivacyConsent())
                                .setModules(getAllModules())
                                .build();

                EngageServices.initialize(
                        new EngageInitTask(
                                context,
                                options,
                                dataConfig));

                EngageServices.getSdkConfigManager().load(null);

                // A null or empty application id disables engageConfigurableModels, which through
                // isEnabled turns every Engage module off, along with the core SDK.
                if(Validator.isNullOrEmpty(options.getApplicationId()))
                {
                    DevLogger.e("Error: InLocoEngagement.init(...) called without id or secret. You must call InLocoEngagement" +
                            ".init with your credentials before trying to show Ads");
                    engageConfigurableModels.disable();
                    Environment.CoreModulesManager.SDK.disable();
                }

                EngageServices.getAuthenticationStore().saveAuthenticationId(options.getApplicationId());
            }

            // An overload with arguments, separate from the inherited no-argument reset that
            // EngageModules.reset calls. It stops the request and push managers before the events
            // database is deleted and the stored data is cleared.
            protected void reset(Context context, InLocoEngagementOptions options)
            {
                EngageServices.getRequestManager().stop();
                EngageServices.getPushManager().stop();

                // Clear database
                context.deleteDatabase("NorneRaEngageEventsLogs");

                EngageServices.getDataManager().migrateEncryption();

                EngageServices.getDataManager().clearAll();

                EngageServices.getPushManager().update(null);

                DevLogger.i("Device advertising Id: " + Device.getAdOrDeviceId(context));

                if (options.isLogEnabled())
                {
                    EngageServices.getDiagnostics().start();
                }
            }

            // After the base handling, disables engageConfigurableModels and the core SDK, so a
            // failure in the main module leaves every Engage module reporting disabled.
            @Override
            protected void onError(Throwable e)
            {
                super.onError(e);
                engageConfigurableModels.disable();
                Environment.CoreModulesManager.SDK.disable();
            }

            // Start maps to the data-clearing reset. The options object must be an
            // InLocoEngagementOptions, or the cast throws ClassCastException.
            @Override
            protected void onStart(Context context, Object options)
            {
                reset(context, (InLocoEngagementOptions) options);
            }

            // Init maps to setUp, with the same cast requirement as onStart.
            @Override
            protected void onInit(Context context, Object options)
            {
                setUp(context, (InLocoEngagementOptions) options);
            }
        };
    }

    /**
     * Builds the module named "Engage - SDK". The static block stores it in
     * engageConfigurableModels and gives it the other four modules as dependents. It also times
     * its own start.
     */
    private static EngageModule createSdkModule(EngageModule... dependents)
    {

        return new EngageModule(
                "Engage - SDK",
                dependents)
        {
            // Both fields are written by onBeforeStart and onAfterStart and read later by the
            // background job submitted in onStartFinished.
            private final Stopwatch tracker = new Stopwatch();
            private boolean  mainThread;

            protected void setUp(Context context, final InLocoEngagementOptions options)
            {
                Environment.CoreModulesManager.SDK.enable();

                // Configuration of SDK options
                if (EngageServices.getApiValidator().isLocationModuleAvailable())
                {

                    InLocoOptions locoOptions =
                            InLocoOptions.getInstance(context);

                    locoOptions.setLocationKey(options.getApplicationId());

                    // The array always has exactly one element: the development device id in a
                    // development environment, otherwise null.
                    String inLocoDevice = null;
                    if (options.isDevelopmentEnvironment())
                    {
                        inLocoDevice =
                                Device.getDevelopmentDeviceId(context);
                    }
                    locoOptions.setDevelopmentDevices(new String[]{inLocoDevice});

                    // Copy values
                    locoOptions.setLocationTrackingEnabled(options.isLocationTrackingEnabled());
                    locoOptions.setGeneralCacheSize(options.getCacheSize());
                    locoOptions.setLogEnabled(options.isLogEnabled());
                    locoOptions.setScreenTrackingEnabled(options.isScreenTrackingEnabled());
                    locoOptions.givePrivacyConsent(options.hasGivenPrivacyConsent());
                    locoOptions.setRequiresUserPrivacyConsent(options.isUserPrivacyConsentRequired());
                    locoOptions.setForegroundServiceEnabled(options.isForegroundServiceEnabled());
                    locoOptions.setBackgroundWakeupEnabled(options.isBackgroundWakeupEnabled());
                    // Configurable models and location are initialized only after every option
                    // above has been copied. A location refresh is requested only when tracking is
                    // on.
                    InLocoPrivate.initConfigurableModels(ContextHolder.getContext());
                    InLocoPrivate.initLocation(ContextHolder.getContext());
                    if (options.isLocationTrackingEnabled())
                    {
                        InLocoPrivate.requestLocalizationRefresh(
                                ContextHolder.getContext());
                    }

                    // Outside a development environment, logs the exact call a developer can use
                    // to mark this device for diagnostics.
                    if (!options.isDevelopmentEnvironment())
                    {
                        DevLogger.i(String.format("To enable SDK " +
                                        "diagnostics in this device, call InLocoEngagementOptions" +
                                        ".setDevelopmentDevices(\"%s\");",
                                Device.getDevelopmentDeviceId(ContextHolder.getContext())));
                    }
                }
            }

            @Override
            protected void onBeforeStart()
            {
                // Captures the start time and whether this hook ran on the main thread.
                // onAfterStart stops the stopwatch, so the elapsed time covers the span between
                // these two hooks.
                tracker.start();
                mainThread = Validator.isMainThread();
            }

            @Override
            protected void onAfterStart()
            {
                tracker.stop();
            }

            @Override
            protected void onStartFinished()
            {
                // Reports the measured duration and the main-thread flag on a background executor.
                // The module itself, being an uncaught-exception handler, receives any failure of
                // the job.
                TaskBuilder.create()
                        .withExecutor(TaskExecutors.background())
                        .withTask(new Job()
                        {
                            @Override
                            public void run()
                            {
                                EngageServices.getSdkAnalytics().onSdkInitialized(tracker.getElapsedTime(), mainThread);
                            }
                        })
                        .withErrorHandler(engageConfigurableModels)
                        .submit(); // Start the computation
            }

            @Override
            protected void onStart(Context context, Object options)
            {
                setUp(context, (InLocoEngagementOptions) options);
            }
        };
    }

    /**
     * Builds "Engage - Error Upload", which depends on engageMain in the static block. Start
     * launches the error notifier and enables the error upload core module.
     */
    private static EngageModule createErrorUploadModule(EngageModule... dependents)
    {

        return new EngageModule(
                "Engage - Error Upload",
                dependents)
        {
            protected void setUp(Context context, InLocoEngagementOptions options)
            {
                EngageServices.getErrorNotifier().start();
                Environment.CoreModulesManager.ERROR_UPLOAD.enable();
            }

            @Override
            protected void onStart(Context context, Object options)
            {
                setUp(context, (InLocoEngagementOptions) options);
            }
        };
    }

    /**
     * Builds "Engage - Engagement Analytics", which depends on engageMain and engageSdk; start
     * starts SDK analytics.
     */
    private static EngageModule createAnalyticsModule(EngageModule... dependents)
    {

        return new EngageModule(
                "Engage - Engagement Analytics",
                dependents)
        {
            protected void setUp(Context context,
                             InLocoEngagementOptions options)
            {
                EngageServices.getSdkAnalytics().start();
            }

            @Override
            protected void onStart(Context context, Object options)
            {
                setUp(context, (InLocoEngagementOptions) options);
            }
        };
    }

    /**
     * Builds "Engage - Configurable Models", which the static block stores in engageSdk. Start
     * loads the configurable models with a null argument.
     */
    private static EngageModule createConfigurableModelsModule(EngageModule... dependents)
    {

        return new EngageModule(
                "Engage - Configurable Models",
                dependents)
        {
            protected void setUp(Context context, InLocoEngagementOptions options)
            {
                EngageServices.getConfigurableModels().load(null);
            }

            @Override
            protected void onStart(Context context, Object options)
            {
                setUp(context, (InLocoEngagementOptions) options);
            }
        };
    }

    /**
     * Base type for all five modules. It also serves as an uncaught-exception handler that routes
     * errors to the error notifier.
     */
    public static class EngageModule extends Module<InLocoEngagementOptions> implements
            Thread.UncaughtExceptionHandler
    {
        EngageModule(String name, EngageModule... dependents)
        {
            super(name, dependents);

        }


        /**
         * Example: with engageConfigurableModels disabled, engageMain reports false even when its
         * own flag is on. With it enabled, each module's own flag decides.
         */
        @Override
        public boolean isEnabled()
        {
            // engageConfigurableModels is checked on its own; every other module also requires it
            return equals(engageConfigurableModels) ? super.isEnabled() :
                    super.isEnabled() && engageConfigurableModels.isEnabled();
        }

        /**
         * After the base handling, the error is reported under this class's log tag with
         * engageConfigurableModels as the module, whichever module actually failed.
         */
        @Override
        protected void onError(Throwable t)
        {
            super.onError(t);
            EngageServices.getErrorNotifier().notifyError(
                    LOG_TAG, t, engageConfigurableModels);
        }

        /**
         * Unlike onError, this reports under this module's own name and passes this module.
         */
        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
            EngageServices.getErrorNotifier().notifyError(getName(), ex, this);
        }

        /**
         * Guard shared by every module: a null or empty application id logs an error and skips the
         * framework init entirely.
         */
        public void initIfValid(Context context, final InLocoEngagementOptions options)
        {
            if(Validator.isNullOrEmpty(options.getApplicationId()))
            {
                DevLogger.e("Error: InLocoEngagement.init called without any app id");
            }
            else
            {
                super.init(context, options);
            }
        }

        /**
         * Framework entry point. It routes through initIfValid, so the options must be an
         * InLocoEngagementOptions.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void init(Context context, final Object options)
        {
            initIfValid(context, (InLocoEngagementOptions) options);
        }
    }

    /**
     * Example: app id "abc" gives {app_id=abc, engage_app_id=abc}, and a null id gives an empty
     * map. An empty string is still put, since only null is checked.
     */
    private static Map<String, Serializable> buildEventParams(InLocoEngagementOptions options)
    {
        Map<String, Serializable> eventParams = new HashMap<>();

        String appId = options.getApplicationId();

        if (appId != null)
        {
            eventParams.put("app_id", appId);
            eventParams.put("engage_app_id", appId);
        }

        return eventParams;

    }



    // Engage Modules

    public static final EngageModule engageMain;
    public static final EngageModule engageSdk;
    public static final EngageModule engageErrorUpload;
    public static final EngageModule engageAnalytics;
    public static final EngageModule engageConfigurableModels;

    public static final List<EngageModule> allModules;

    /**
     * Order matters: each module is created after the modules it lists as dependents, so no null
     * is passed. engageConfigurableModels, built by createSdkModule, comes last because it depends
     * on all four others.
     */
    static
    {
        engageMain = createMainModule();
        engageSdk = createConfigurableModelsModule(engageMain);
        engageErrorUpload = createErrorUploadModule(engageMain);
        engageAnalytics = createAnalyticsModule(engageMain, engageSdk);
        engageConfigurableModels = createSdkModule(engageMain, engageSdk, engageErrorUpload,
                engageAnalytics);

        // A mutable list in creation order, walked by reset.
        allModules = new ArrayList<>(Arrays.asList(engageMain, engageSdk,
                engageErrorUpload, engageAnalytics, engageConfigurableModels));
    }

    /**
     * Builds a fresh list on each call, typed as Module for CoreConfig, with the same five modules
     * in the same order as allModules.
     */
    private static List<Module> getAllModules()
    {
        return new ArrayList<Module>(Arrays.<Module>asList(EngageModules
                .engageMain, EngageModules.engageSdk, EngageModules
                .engageErrorUpload, EngageModules.engageAnalytics, EngageModules.engageConfigurableModels));
    }

    /**
     * Leaves every module as it was made, so the next call initializes Engage again.
     */
    @VisibleForTesting
    public static void reset()
    {
        for (EngageModule module : allModules)
        {
            module.reset();
        }
    }
}
