package com.nornera.android.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.LocationApi;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.profile.AdProfile;
import com.nornera.android.profile.DeviceProfile;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ConfigManager
{
    private static final String TAG = LogHelper.getTag(ConfigManager.class);

    @VisibleForTesting
    protected SdkConfig sdkConfig;

    private BackgroundTask updateTask;

    private static ConfigManager instance;

    private ConfigManager(Context context)
    {
        sdkConfig = new SdkConfig(context);
    }

    public static synchronized ConfigManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public static ScanConfig getScanConfig(Context context)
    {
        return getInstance(context).sdkConfig.getScanConfig();
    }

    public static LocationConfig getLocationConfig(Context context)
    {
        return getInstance(context).sdkConfig.getLocationConfig();
    }

    public static ServiceConfig getServiceConfig(Context context)
    {
        return getInstance(context).sdkConfig.getServiceConfig();
    }

    public static CrowdSourcingConfig getCrowdSourcingConfig(Context context)
    {
        return getInstance(context).sdkConfig.getCrowdSourcingConfig();
    }

    public static UploadConfig getUserApplicationsConfig(Context context)
    {
        return getInstance(context).sdkConfig.getUserApplicationsConfig();
    }

    public static boolean updateConfigAsync(final Context context, @Nullable final LoadCallback<SdkConfig> callback)
    {
        final ConfigManager manager = getInstance(context);

        if (!manager.isConfigExpired() && !manager.isUpdateRunning())
        {
            manager.updateTask = new BackgroundTask()
            {
                @Override
                protected void doInBackground()
                {
                    ApplicationsRequestProto.ApplicationsRequest request = manager.createRequest(context);
                    try
                    {
                        ApplicationsProto.ApplicationsResponse response = LocationApi.fetchApplications(context, request);
                        manager.applyConfig(context, response);
                    }
                    catch (NorneRaException i)
                    {
                        if (callback != null)
                        {
                            callback.onFailure(new NorneRaUnhandledException(i));
                        }
                        return;
                    }

                    if (callback != null)
                    {
                        callback.onSuccess(manager.sdkConfig);
                    }
                }

                @Override
                protected void onError(Throwable t)
                {
                    Logger.reportError(TAG, t, SdkState.Module.CONFIGURABLE_MODELS, true);
                    if (callback != null)
                    {
                        callback.onFailure(new NorneRaUnhandledException(t));
                    }
                }
            };
            manager.updateTask.execute(TAG);
            return true;
        }

        return false;
    }

    @VisibleForTesting
    protected void applyConfig(Context context, ApplicationsProto.ApplicationsResponse response)
    {
        sdkConfig.reset();
        sdkConfig.merge(response);
        sdkConfig.lastUpdatingTimestamp = System.currentTimeMillis();

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US);
        final TimeZone timeZone = TimeZone.getDefault();
        sdf.setTimeZone(timeZone);
        sdkConfig.save(context);
    }

    private boolean isUpdateRunning()
    {
        return updateTask != null && !updateTask.isFinished();
    }

    private boolean isConfigExpired()
    {
        return !sdkConfig.needsUpdate();
    }

    private ApplicationsRequestProto.ApplicationsRequest createRequest(Context context)
    {
        String profileId = AdProfile.getProfileId(context);
        String defaultId = ServiceLocator.getDefaultId(context);

        ApplicationsRequestProto.ApplicationsRequest.Builder builder = ApplicationsRequestProto.ApplicationsRequest.newBuilder();

        if (profileId != null)
        {
            builder.setProfileId(profileId);
        }
        if (defaultId != null)
        {
            builder.setDefaultId(defaultId);
        }

        DeviceProfile.fillRequest(context, builder);
        return builder.build();
    }

}
