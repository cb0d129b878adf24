package com.nornera.android.common.usersession;

import java.util.List;
import java.util.Set;

/**
 * What the SDK reports about the app, the device and the user's consent when it asks for its
 * remote configuration. {@link ConfigSettings} fills it.
 */
public class SdkMetadata
{
    String timeZone;
    Long timestamp;
    String appPackageName;
    Integer hour;
    Integer sdkCodeVersion;
    String sdkVersion;
    String os;
    int osVersion;
    String model;
    String manufacturer;
    Float densityRatio;
    String device;
    String madId;
    String ilmId;
    String appId;
    Boolean adTrackingEnabled;
    List<String> simOperators;
    List<String> simCountryIsos;
    List<String> netCountryIsos;
    List<String> netOperators;
    String connectionType;
    String mobileConnectionType;
    String privacyConsent;
    UserConsent userConsent;
    List<String> permissions;
    Set<String> runtimePermissions;
    Set<String> sdks;

    public String getTimeZone()
    {
        return timeZone;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public String getAppPackageName()
    {
        return appPackageName;
    }

    public Integer getHour()
    {
        return hour;
    }

    public Integer getSdkCodeVersion()
    {
        return sdkCodeVersion;
    }

    public String getSdkVersion()
    {
        return sdkVersion;
    }

    public String getOs()
    {
        return os;
    }

    public int getOsVersion()
    {
        return osVersion;
    }

    public String getModel()
    {
        return model;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public Float getDensityRatio()
    {
        return densityRatio;
    }

    public String getDevice()
    {
        return device;
    }

    public String getMadId()
    {
        return madId;
    }

    public String getIlmId()
    {
        return ilmId;
    }

    public String getAppId()
    {
        return appId;
    }

    public Boolean isAdTrackingEnabled()
    {
        return adTrackingEnabled;
    }

    public List<String> getSimOperators()
    {
        return simOperators;
    }

    public List<String> getSimCountryIsos()
    {
        return simCountryIsos;
    }

    public List<String> getNetCountryIsos()
    {
        return netCountryIsos;
    }

    public List<String> getNetOperators()
    {
        return netOperators;
    }

    public String getConnectionType()
    {
        return connectionType;
    }

    public String getMobileConnectionType()
    {
        return mobileConnectionType;
    }

    public String getPrivacyConsent()
    {
        return privacyConsent;
    }

    public UserConsent getUserConsent()
    {
        return userConsent;
    }

    public List<String> getPermissions()
    {
        return permissions;
    }

    public Set<String> getRuntimePermissions()
    {
        return runtimePermissions;
    }

    public Set<String> getSdks()
    {
        return sdks;
    }
}
