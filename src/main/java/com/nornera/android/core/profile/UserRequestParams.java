package com.nornera.android.core.profile;

import java.util.List;

/**
 * <p>
 * Simple POJO used for field retrieving and data holding around those fields for requests that
 * are related to the user.
 * </p>
 */
public class UserRequestParams
{

    /**
     * Timezone of the current device.
     */
    protected String mTimezone;

    /**
     * Time when the params are generated.
     */
    protected Long mTimestamp;

    /**
     * Current hour of the day.
     */
    protected Integer mHour;

    /**
     * Package name of the current app.
     */
    protected String mPackageName;

    /**
     * Current sdk version name for the app in use.
     */
    protected String mSdkVersionName;

    /**
     * Current sdk version code for the app in use.
     */
    protected Integer mSdkCodeVersion;

    /**
     * Current OS name.
     */
    protected String mOsName;

    /**
     * Current OS version code.
     */
    protected Integer mOsVersionCode;

    /**
     * Model of the device where the app is installed.
     */
    protected String mDeviceModel;

    /**
     * Manufacturer of the device where the app is installed.
     */
    protected String mDeviceManufacturer;

    /**
     * Industrial design name of the device where the app is installed.
     */
    protected String mDeviceDesignName;

    /**
     * Screen density ratio for the device.
     */
    protected Float mScreenDensityRatio;

    /**
     * Advertising identifier of the current device.
     */
    protected String mAdIdentifier;

    /**
     * Google AId identifier of the current device.
     */
    protected String mGoogleAId;

    /**
     * Tells if ad tracking is enabled on the current device.
     */
    protected Boolean mAdTrackingEnabled;

    /**
     * SDK specific identifier of the current device.
     */
    protected String mNorneRaId;

    /**
     * Country/Region ISO codes.
     */
    protected List<String> mSimCountryISO;

    /**
     * Country/Region ISO codes.
     */
    protected List<String> mNetworkCountryISO;

    /**
     * Operator codes.
     */
    protected List<String> mSimOperator;

    /**
     * Operator carrier names.
     */
    protected List<String> mNetworkOperator;

    /**
     * The type of the main network connectivity (i.e WIFI, MOBILE...).
     */
    protected String mConnectionType;

    /**
     * The subtype of the mobile connectivity, when the main connection is a mobile one.
     */
    protected String mMobileConnectionType;

    /**
     * All fields are boxed and stay null until UserRequestParamsFactory fills them. A subclass
     * needs a public no-argument constructor, or the factory returns null.
     */
    public String getTimezone()
    {
        return mTimezone;
    }

    /**
     * Read from the factory's TimeProvider, in a separate read from the hour, so the two can
     * disagree at an hour boundary.
     */
    public Long getTimestamp()
    {
        return mTimestamp;
    }

    public Integer getHour()
    {
        return mHour;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public String getSdkVersionName()
    {
        return mSdkVersionName;
    }

    /**
     * Set alongside getSdkVersionName from literals in the factory.
     */
    public Integer getSdkCodeVersion()
    {
        return mSdkCodeVersion;
    }

    public String getOsName()
    {
        return mOsName;
    }

    public Integer getOsVersionCode()
    {
        return mOsVersionCode;
    }

    public String getDeviceModel()
    {
        return mDeviceModel;
    }

    public String getDeviceManufacturer()
    {
        return mDeviceManufacturer;
    }

    public String getDeviceDesignName()
    {
        return mDeviceDesignName;
    }

    public Float getScreenDensityRatio()
    {
        return mScreenDensityRatio;
    }

    /**
     * Filled from Device.getAdOrDeviceId, while getGoogleAId comes from
     * Device.getGoogleAdvertisingId.
     */
    public String getAdIdentifier()
    {
        return mAdIdentifier;
    }

    public String getGoogleAId()
    {
        return mGoogleAId;
    }

    public Boolean getAdTrackingEnabled()
    {
        return mAdTrackingEnabled;
    }

    public String getNorneRaId()
    {
        return mNorneRaId;
    }

    public List<String> getSimCountryISO()
    {
        return mSimCountryISO;
    }

    public List<String> getNetworkCountryISO()
    {
        return mNetworkCountryISO;
    }

    public List<String> getSimOperator()
    {
        return mSimOperator;
    }

    public List<String> getNetworkOperator()
    {
        return mNetworkOperator;
    }

    /**
     * The ConnectivityManager type number as text, for example "1" for TYPE_WIFI. Null unless the
     * active network was connected or connecting.
     */
    public String getConnectionType()
    {
        return mConnectionType;
    }

    /**
     * Non-null only when the connection type was TYPE_MOBILE.
     */
    public String getMobileConnectionType()
    {
        return mMobileConnectionType;
    }
}
