package com.nornera.android.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.models.util.Persistence;

public class SdkConfig extends ExpiringConfig
{
    public static final String TAG = LogHelper.getTag(SdkConfig.class);

    @Persistence.SerializedField(key = "scan_config")
    @VisibleForTesting
    protected ScanConfig scanConfig;

    @Persistence.SerializedField(key = "location_config")
    @VisibleForTesting
    protected LocationConfig locationConfig;

    @Persistence.SerializedField(key = "service_config")
    @VisibleForTesting
    protected ServiceConfig serviceConfig;

    @Persistence.SerializedField(key = "crowd_sourcing_config")
    @VisibleForTesting
    protected CrowdSourcingConfig crowdSourcingConfig;

    @Persistence.SerializedField(key = "user_applications_config")
    @VisibleForTesting
    protected UploadConfig userApplicationsConfig;

    public ScanConfig getScanConfig()
    {
        return scanConfig;
    }

    public LocationConfig getLocationConfig()
    {
        return locationConfig;
    }

    public ServiceConfig getServiceConfig()
    {
        return serviceConfig;
    }

    public CrowdSourcingConfig getCrowdSourcingConfig()
    {
        return crowdSourcingConfig;
    }

    public UploadConfig getUserApplicationsConfig()
    {
        return userApplicationsConfig;
    }

    public SdkConfig(Context context)
    {
        super(context, 0);

        scanConfig = new ScanConfig();
        locationConfig = new LocationConfig();
        serviceConfig = new ServiceConfig();
        crowdSourcingConfig = new CrowdSourcingConfig();
        userApplicationsConfig = new UploadConfig();
        // The stored values, read in the constructor of ExpiringConfig, were replaced by the
        // defaults above; read them into these objects again.
        restore(context);
    }

    public void merge(ApplicationsProto.ApplicationsResponse response)
    {
        if (response.hasSelfUpdateTime())
        {
            selfUpdateTime = response.getSelfUpdateTime();
        }
        if (response.hasScanConfig())
        {
            scanConfig.merge(response.getScanConfig());
        }
        if (response.hasLocationConfig())
        {
            locationConfig.merge(response.getLocationConfig());
        }
        if (response.hasServiceConfig())
        {
            serviceConfig.merge(response.getServiceConfig());
        }
        if (response.hasUserApplicationsConfig())
        {
            userApplicationsConfig.merge(response.getUserApplicationsConfig());
        }
        if (response.hasCrowdSourcingConfig())
        {
            crowdSourcingConfig.applyUpdate(response.getCrowdSourcingConfig());
        }
    }

    @Override
    public String getUniqueName()
    {
        return "SdkConfig";
    }

    @Override
    protected void onUpgrade(int version, String oldInfo)
    {

    }

    @Override
    protected void onDowngrade(int version, String oldInfo)
    {

    }

    @Override
    protected void reset()
    {
        selfUpdateTime = DEFAULT_UPDATE_INTERVAL;
        if (scanConfig != null)
        {
            scanConfig.resetDefaults();
        }
        if (locationConfig != null)
        {
            locationConfig.resetDefaults();
        }
        if (serviceConfig != null)
        {
            serviceConfig.resetDefaults();
        }
        if (crowdSourcingConfig != null)
        {
            crowdSourcingConfig.applyDefaults();
        }
        if (userApplicationsConfig != null)
        {
            userApplicationsConfig.resetDefaults();
        }
    }

    @Override
    protected synchronized boolean save(Context context)
    {
        return super.save(context);
    }
}
