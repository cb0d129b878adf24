package com.nornera.android.core.profile;

import java.util.List;

/**
 * The device and app profile an SDK sends with its requests: the user request params, plus the
 * app's id and version and the user's privacy consent. ProfileProvider fills it.
 */
public class Profile extends UserRequestParams implements UserParams
{
    String appId;

    String appVersion;

    String privacyConsent;

    public Profile()
    {
    }

    public String getTimeZone()
    {
        return mTimezone;
    }

    public String getAppPackageName()
    {
        return mPackageName;
    }

    public String getOs()
    {
        return mOsName;
    }

    public Integer getOsVersion()
    {
        return mOsVersionCode;
    }

    public String getModel()
    {
        return mDeviceModel;
    }

    public String getManufacturer()
    {
        return mDeviceManufacturer;
    }

    public Float getDensityRatio()
    {
        return mScreenDensityRatio;
    }

    public String getDevice()
    {
        return mDeviceDesignName;
    }

    public String getMadId()
    {
        return mGoogleAId;
    }

    @Override
    public String getAdvertisingId()
    {
        return mGoogleAId;
    }

    public String getVendorId()
    {
        return mNorneRaId;
    }

    public String getAppId()
    {
        return appId;
    }

    @Override
    public String getAppVersion()
    {
        return appVersion;
    }

    @Override
    public boolean isAdTrackingLimited()
    {
        return mAdTrackingEnabled != null && !mAdTrackingEnabled;
    }

    public List<String> getSimOperatorList()
    {
        return mSimOperator;
    }

    public List<String> getSimCountryIsoList()
    {
        return mSimCountryISO;
    }

    public List<String> getNetCountryIsoList()
    {
        return mNetworkCountryISO;
    }

    public List<String> getNetOperatorList()
    {
        return mNetworkOperator;
    }

    /**
     * "true" or "false": whether the user gave privacy consent; null when no consent manager was
     * given.
     */
    public String getPrivacyConsent()
    {
        return privacyConsent;
    }
}
