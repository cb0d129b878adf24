/*
 * Builds the fixed graph of common modules as static fields and wires each one to its CoreServices
 * components. The fields are created in dependency order, so each factory receives modules that
 * are already built, and SDK_MODULE sits at the top, depending on the six others. CommonModule
 * ties the availability of every other module to SDK_MODULE. Disabling SDK_MODULE, as BASE_MODULE
 * does on a missing app ID or on any of its own errors, therefore halts the rest of the pass.
 * CommonInitializer starts everything by calling initAll on SDK_MODULE.
 */
package com.nornera.android.common.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.usersession.CommonMigrator;
import com.nornera.android.common.usersession.CoreConfig;
import com.nornera.android.common.usersession.CoreServices;
import com.nornera.android.common.usersession.SdkInitializationTimeEvent;
import com.nornera.android.common.usersession.SdkOptionsStore;
import com.nornera.android.common.usersession.ServiceFactory;
import com.nornera.android.core.Environment;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.FactoryConfig;
import com.nornera.android.core.private_.Stopwatch;
import com.nornera.android.core.private_.StorageManager;
import com.nornera.android.core.private_.VersionStore;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdkModules
{
    private static final String TAG = LogHelper.getTag(SdkModules.class);

    /**
     * Declared first because every later module depends on it; its hooks refer to SDK_MODULE only
     * when they run, after class initialization has assigned that field.
     */
    public static final CommonModule BASE_MODULE = createCommonModule();

    public static final CommonModule STREAM_MODULE = createStreamModule(BASE_MODULE);

    public static final CommonModule REMOTE_CONFIG_MODULE = createRemoteConfigModule(BASE_MODULE, STREAM_MODULE);

    public static final CommonModule CONFIGURATION_MODULE = createConfigurationModule(BASE_MODULE, STREAM_MODULE, REMOTE_CONFIG_MODULE);

    public static final CommonModule ERROR_UPLOAD_MODULE = createErrorUploadModule(BASE_MODULE, STREAM_MODULE, CONFIGURATION_MODULE);

    public static final CommonModule EVENTS_MODULE = createEventsModule(BASE_MODULE, STREAM_MODULE, CONFIGURATION_MODULE);

    public static final CommonModule SDK_MODULE = createSdkModule(BASE_MODULE, STREAM_MODULE, REMOTE_CONFIG_MODULE, CONFIGURATION_MODULE, ERROR_UPLOAD_MODULE, EVENTS_MODULE);

    /**
     * Mutable list of all seven modules, walked by resetModules.
     */
    public static final List<CommonModule> ALL_MODULES = new ArrayList<>(Arrays.asList(BASE_MODULE, STREAM_MODULE, REMOTE_CONFIG_MODULE, CONFIGURATION_MODULE, ERROR_UPLOAD_MODULE, EVENTS_MODULE, SDK_MODULE));

    private static CommonModule createCommonModule(CommonModule... dependencies)
    {
        return new CommonModule("Common - Main", dependencies)
        {
            @Override
            protected void onConfigure(Context context, InLocoOptions options)
            {
                ContextHolder.setContext(context);
                Device.recoverSdkHistory();

                Environment.setLogEnabled(options.isLogEnabled());
                VersionStore.saveVersionCode(context, SdkVersion.VERSION_CODE);

                CommonMigrator.runMigrations(context);

                FactoryConfig factoryConfig = (new FactoryConfig.Builder()).setContext(context).build();

                // Installed before the CoreServices getters below and in the other modules' hooks
                // are called; BASE_MODULE comes first in the resolved order, so its configure runs
                // before theirs.
                CoreServices.setServiceFactory(new ServiceFactory(context, options, factoryConfig));

                DevLogger.i(context, "In Loco SDK " + SdkVersion.VERSION_NAME + " is running");

                // A null or empty app ID disables SDK_MODULE. Every module still waiting in this
                // pass then fails CommonModule.isAvailable and skips configure and start.
                // BASE_MODULE itself is still marked configured, because onConfigure returns
                // normally.
                if (Validator.isNullOrEmpty(options.getAppId()))
                {
                    DevLogger.e("Error: InLoco.init(...) called without application ID. You must call " +
                            "InLoco.init(...) with a valid application ID on the InLocoOptions or the " +
                            "<code>in-loco-options.properties</code> file in order to correctly initialize the In Loco SDK.");

                    SDK_MODULE.disable();
                }
                else if (!Validator.matchesAppIdPattern(options.getAppId())){
                    DevLogger.e("Error: Invalid application ID. You must call " +
                            "InLoco.init(...) with a valid application ID on the InLocoOptions or the " +
                            "<code>in-loco-options.properties</code>");
                }

                // Initialize core services
                CoreServices.getAnalyticsLogger().configure();
                CoreServices.getSessionManager().configure();
                CoreServices.getLifecycleMonitor().configure();
                CoreServices.getPermissionMonitor().configure();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                CoreServices.getAppStateManager().start();
                CoreServices.getLifecycleMonitor().start();

                // By now every module has been configured, including CONFIGURATION_MODULE, whose
                // manager supplies this core config, although its own start comes later in the
                // order.
                CoreConfig coreConfig = CoreServices.getConfigurationManager().getCoreConfig();
                StorageManager storage = CoreServices.getStorageManager();
                storage.setMaxSize(coreConfig.getStorageMaxSize());
                storage.setMaxAge(coreConfig.getStorageMaxAge());
                // Both limits are set first and then applied in a single step.
                storage.apply();
            }

            // Any BASE_MODULE failure also disables SDK_MODULE, and with it every CommonModule,
            // after the reporting done by CommonModule.onError.
            @Override
            protected void onError(Throwable error)
            {
                super.onError(error);

                SDK_MODULE.disable();
            }
        };
    }

    /**
     * Has no hooks of its own; it is a node that later modules list as a dependency.
     */
    private static CommonModule createStreamModule(CommonModule... dependencies) {
        return new CommonModule("Common - Stream", dependencies);
    }
    /**
     * This and the factories below map a module's configure and start hooks onto one or more
     * CoreServices managers.
     */
    private static CommonModule createRemoteConfigModule(CommonModule... dependencies) {
        return new CommonModule("Common - Remote Configuration", dependencies)
        {
            @Override
            protected void onConfigure(Context context, InLocoOptions options) {
                CoreServices.getRemoteConfigManager().configure();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options) {
                CoreServices.getRemoteConfigManager().start();
            }
        };
    }

    private static CommonModule createConfigurationModule(CommonModule... dependencies) {
        return new CommonModule("Common - Configuration", dependencies)
        {
            @Override
            protected void onConfigure(Context context, InLocoOptions options)
            {
                CoreServices.getConfigurationManager().configure();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                CoreServices.getConfigurationManager().start();
            }
        };
    }

    private static CommonModule createErrorUploadModule(CommonModule... dependencies) {
        return new CommonModule("Common - Error Upload", dependencies)
        {
            @Override
            protected void onConfigure(Context context, InLocoOptions options)
            {
                CoreServices.getErrorNotifier().configure();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                CoreServices.getErrorNotifier().start();
            }
        };
    }

    private static CommonModule createEventsModule(CommonModule... dependencies) {
        return new CommonModule("Common - Events", dependencies)
        {
            @Override
            protected void onConfigure(Context context, InLocoOptions options)
            {
                CoreServices.getEventsManager().configure();
                CoreServices.getCriticalEventsManager().configure();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options)
            {
                CoreServices.getEventsManager().start();
                // The session manager configured by BASE_MODULE is started here, right after the
                // events manager.
                CoreServices.getSessionManager().start();
                CoreServices.getEventsUploader().start();
                CoreServices.getEventsScheduler().start();

                // Errors caught by the crash handler are reported under this module's name with
                // EVENTS_MODULE, unlike CommonModule.uncaughtException, which passes TAG and
                // SDK_MODULE.
                CoreServices.getCrashHandler().register(new Thread.UncaughtExceptionHandler()
                {
                    @Override
                    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable error)
                    {
                        CoreServices.getErrorNotifier().notifyError(getName(), error, SdkModules.EVENTS_MODULE);
                    }
                });
            }
        };
    }

    /**
     * Top of the graph. As the receiver of initAll it also owns the prepare, finish and complete
     * hooks, which time the configure pass.
     */
    private static CommonModule createSdkModule(CommonModule... dependencies) {
        return new CommonModule("Common - Sdk", dependencies)
        {
            // Started in onPrepare and stopped in onFinish, so it measures only the synchronous
            // configure pass and not the background starts.
            private final Stopwatch migrator = new Stopwatch();
            // Written in onPrepare on the calling thread and read in onComplete on the background
            // thread.
            private boolean mainThread;

            @Override
            protected void onConfigure(Context context, InLocoOptions options) {
                CoreServices.getSdkStateManager().configure();
                CoreServices.getUserManager().configure();
            }

            @Override
            protected void onStart(Context context, InLocoOptions options) {
                CoreServices.getSdkStateManager().start();
                CoreServices.getUserManager().start();
                CoreServices.getDiagnosticsManager().start();

                // Tell the user how to register this device as a development device
                if (!SdkOptionsStore.getInstance(context).isDevelopmentDevice())
                    DevLogger.i(String.format("To enable SDK diagnostics in this device, add \"%s\" as a development device ID on inLocoOptions", Device.getDevelopmentDeviceId(context)));

            }

            @Override
            protected void onPrepare()
            {
                migrator.start();
                mainThread = Validator.isMainThread();
            }

            @Override
            protected void onFinish()
            {
                migrator.stop();
            }

            @Override
            protected void onComplete()
            {
                // Runs after the background start loop, even when some starts failed. It records
                // the configure-pass duration and whether initAll ran on the main thread.
                CoreServices.getAnalyticsLogger().track(new SdkInitializationTimeEvent.Builder()
                        .setSdkInitializationTime(migrator.getElapsedTime())
                        .setMainThread(mainThread)
                        .setModule(CommonSdkDescriptor.NAME)
                        .build());
            }
        };
    }

    /**
     * Re-enables all seven modules and clears their phase flags, so a following initAll runs every
     * hook again.
     */
    @VisibleForTesting
    public static void resetModules()
    {
        for (SdkModule module : ALL_MODULES)
        {
            module.enable();
            module.reset();
        }
    }

    /**
     * Base type for every module here: it links availability to SDK_MODULE, sends errors to the
     * error notifier, and serves as an UncaughtExceptionHandler.
     */
    public static class CommonModule extends SdkModule implements Thread.UncaughtExceptionHandler
    {
        private CommonModule(String name, CommonModule... dependencies)
        {
            super(name, dependencies);
        }

        /**
         * Runs this module's graph with the options currently held in SdkOptionsStore rather than
         * with caller-supplied options.
         */
        protected void initWithStoredOptions(Context context) {
            super.initAll(context, SdkOptionsStore.getInstance(context).getOptions());
        }

        @Override
        protected void initAll(Context context, InLocoOptions options) {
            super.initAll(context, options);
        }

        @Override
        public boolean isAvailable()
        {
            // Example: after SDK_MODULE.disable(), EVENTS_MODULE reports unavailable even with its
            // own flag set, while SDK_MODULE checks only its own flag and the Android version.
            return this.equals(SDK_MODULE) ? super.isAvailable() : super.isAvailable() && SDK_MODULE.isAvailable();
        }

        @Override
        protected void onError(Throwable error) {
            super.onError(error);
            // Every module failure is logged by the base class first and then sent to the error
            // notifier with SDK_MODULE.
            CoreServices.getErrorNotifier().notifyError(TAG, error, SDK_MODULE);
        }

        @Override
        public void uncaughtException(@NonNull Thread thread, @NonNull Throwable error) {
            CoreServices.getErrorNotifier().notifyError(TAG, error, SDK_MODULE);
        }
    }
}
