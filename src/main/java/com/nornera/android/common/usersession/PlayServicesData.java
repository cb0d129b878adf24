package com.nornera.android.common.usersession;

/**
 * Whether Google Play services, its ads and its location parts are on the device, and its version.
 */
public class PlayServicesData
{
    private final int googlePlayServicesVersion;

    private final boolean hasGooglePlayAds;

    private final boolean hasGooglePlayLocation;

    private final boolean hasGooglePlayServices;

    public PlayServicesData(int googlePlayServicesVersion, boolean hasGooglePlayAds,
                            boolean hasGooglePlayLocation, boolean hasGooglePlayServices)
    {
        this.googlePlayServicesVersion = googlePlayServicesVersion;
        this.hasGooglePlayAds = hasGooglePlayAds;
        this.hasGooglePlayLocation = hasGooglePlayLocation;
        this.hasGooglePlayServices = hasGooglePlayServices;
    }

    public int getGooglePlayServicesVersion()
    {
        return googlePlayServicesVersion;
    }

    public boolean hasGooglePlayAds()
    {
        return hasGooglePlayAds;
    }

    public boolean hasGooglePlayLocation()
    {
        return hasGooglePlayLocation;
    }

    public boolean hasGooglePlayServices()
    {
        return hasGooglePlayServices;
    }
}
