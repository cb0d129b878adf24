package com.nornera.android.private_;

import android.content.Context;
import android.os.Build;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.ads.FirstOpeningTracker;
import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.cache.CacheManager;
import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.location.geofencing.GeofencingRegistrar;
import com.nornera.android.log.AnalyticsLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.log.Logger2;
import com.nornera.android.models.util.Migration;
import com.nornera.android.private_.SdkState.Module;
import com.nornera.android.profile.AdProfile;

import java.util.ArrayList;
import java.util.Locale;

public class SdkInitializer
{
    private static final String TAG = LogHelper.getTag(SdkInitializer.class);

    private static boolean initialized;

    public static void initModules(Context context, Module... modules)
    {
        ContextHolder.setContext(context);

        for (Module module : modules)
        {
            initModule(context, NorneRaOptions.getInstance(context), module);
        }
    }

    public static void initialize(Context context, NorneRaOptions norneRaOptions, Module... modules)
    {
        ContextHolder.setContext(context);

        for (Module module : modules)
        {
            initModule(context, norneRaOptions, module);
        }
    }

    private static void initModule(final Context context, final NorneRaOptions options, final Module module)
    {
        if (!module.canStart() || module.isCompleted() || !module.isTrackable())
        {
            return;
        }

        try
        {
            if (!initialized)
            {
                synchronized (SdkInitializer.class)
                {
                    if (!initialized)
                    {
                        if (!PermissionUtils.isSdkVersionSupported())
                        {
                            module.disable();
                            Logger2.warn(String.format(Locale.US,
                                    "This device SDK version is below the minimum required version. " +
                                            "Minimum: %s, Current %s", Build.VERSION_CODES.ICE_CREAM_SANDWICH,
                                    Build.VERSION.SDK_INT));
                            initialized = true;
                            return;
                        }

                        // Check if log messages should be disabled
                        Environment.setLogEnabled(options.isLogEnabled());

                        // Print the SDK version that is running
                        Logger2.notice(context, "NorneRa 2.2.6 is running");

                        CacheManager.getInstance(context)
                                .setCacheSize(options.getCacheSize());

                        // Start error module
                        Logger.start(ContextHolder.getContext());

                        // Migrate saved models to the current version
                        Migration.onEvent(context, 20206);

                        ServiceLocator.initDefaultModels(context, options.getMapsKey(), options.getMapsSecret());
                        ServiceLocator.initDefaultCommunicator(context, options.getAdsKey());
                        PermissionUtils.setCredentialsState(context, !AdValidatorBase.isEmpty(options.getMapsKey()), !AdValidatorBase.isEmpty(options.getAdsKey()));
                        PermissionUtils.refresh();

                        if (PermissionUtils.isMissingCredentials(ContextHolder.getContext()))
                        {
                            if (module == Module.ADS)
                            {
                                Logger2.error("Error: Ad init without id or secret.  " +
                                        "You must call NorneRa.init with your credentials before trying to show Ads");
                            }
                            else
                            {
                                Logger2.error("Error: NorneRa.init called without any id or secret");
                            }
                            Module.SDK.disable();
                        }

                        initialized = true;
                    }
                }
            }
            ThreadUtils.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        synchronized (module)
                        {

                            if (module.isCompleted() || !module.isTrackable())
                            {
                                return;
                            }

                            switch (module)
                            {
                                case SDK:
                                    // init error module
                                    SdkInitializer.initModule(ContextHolder.getContext(), options, Module.ERROR_UPLOAD);

                                    SdkInitializer.initModule(ContextHolder.getContext(), options, Module.LOCATION);

                                    // Initialize crowdsourcing
                                    SdkInitializer.initModule(ContextHolder.getContext(), options, Module.CROWDSOURCING);

                                    // Init module for configurations cache
                                    SdkInitializer.initModule(ContextHolder.getContext(), options, Module.CONFIGURABLE_MODELS);

                                    // Ad modules only start when the default communicator has an id
                                    if (PermissionUtils.hasCommunicatorId(ServiceLocator.getDefaultCommunicator(ContextHolder.getContext())))
                                    {
                                        // start ad module
                                        SdkInitializer.initModule(ContextHolder.getContext(), options, Module.ADS);

                                        // start analytics module
                                        SdkInitializer.initModule(ContextHolder.getContext(), options, Module.ADS_ANALYTICS);

                                        // start geofencing module
                                        SdkInitializer.initModule(ContextHolder.getContext(), options, Module.GEOFENCING);
                                    }

                                    LocationModule.initialize(ContextHolder.getContext());
                                    break;

                                case ADS:
                                    if (!options.isDevelopmentEnvironment())
                                    {
                                        String testDeviceId = AdProfile.getTestDeviceId(ContextHolder.getContext());
                                        Logger2.info(String.format("To get test ads on this device, call norneRaOptions.setDevelopmentDevices(\"%s\");", testDeviceId));
                                    }

                                    // Init analytics module
                                    SdkInitializer.initModule(ContextHolder.getContext(), options, Module.ADS_ANALYTICS);

                                    EventTriggerManager.checkTriggers(ContextHolder.getContext(), GeofencingRegistrar.getGeofences(ContextHolder.getContext()));

                                    FirstOpeningTracker.track(ContextHolder.getContext());
                                    break;

                                case ADS_ANALYTICS:
                                    //Send pending analytics
                                    AnalyticsLogger.sendAnalytics(ContextHolder.getContext(), null);
                                    break;

                                case LOCATION:
                                    LocationModule.startScanning(ContextHolder.getContext());

                                    LocationModule.startScheduling(ContextHolder.getContext());

                                    UserApplicationsManager.scheduleUpload(ContextHolder.getContext());
                                    break;

                                case ERROR_UPLOAD:
                                    // Send pending errors
                                    Logger.sendPendingErrors(ContextHolder.getContext(), null);
                                    break;

                                case CONFIGURABLE_MODELS:
                                    // Update any expired config on cache
                                    ConfigManager.updateConfigAsync(ContextHolder.getContext(), null);
                                    break;

                                case GEOFENCING:
                                    // Init Location module
                                    SdkInitializer.initModule(ContextHolder.getContext(), options, Module.LOCATION);

                                    // Register available geofencing listeners
                                    ArrayList listeners = new ArrayList<>();

                                    if (NotificationAdManager.isNotificationsEnabled(ContextHolder.getContext()))
                                    {
                                        listeners.add(NotificationAdManager.getInstance(ContextHolder.getContext()));
                                    }

                                    if (EventTriggerManager.isEnabled(ContextHolder.getContext()))
                                    {
                                        listeners.add(EventTriggerManager.getInstance(ContextHolder.getContext()));
                                    }

                                    if (UserApplicationsManager.isEnabled(ContextHolder.getContext()))
                                    {
                                        listeners.add(UserApplicationsManager.getInstance(ContextHolder.getContext()));
                                    }

                                    GeofencingRegistrar.registerListeners(context, listeners);
                                    break;
                            }

                            module.markCompleted();
                        }
                    }
                    catch (Throwable e)
                    {
                        Logger.logError(TAG, e);
                    }
                }
            });
        }
        catch (Throwable exception)
        {
            Logger.logError(TAG, exception);
        }
    }

}
