package com.nornera.android.common.usersession;

/**
 * The app and device fields of the session header sent with each batch of events.
 */
public class AppInfo
{
    private final String madId;
    private final String ilmId;
    private final int sdkCodeVersion;
    private final String appId;
    private final int osVersion;
    private final String packageName;
    private final String timeZone;

    public AppInfo(String madId, String ilmId, int sdkCodeVersion, String appId, int osVersion, String packageName,
                   String timeZone)
    {
        this.madId = madId;
        this.ilmId = ilmId;
        this.sdkCodeVersion = sdkCodeVersion;
        this.appId = appId;
        this.osVersion = osVersion;
        this.packageName = packageName;
        this.timeZone = timeZone;
    }

    public String getMadId()
    {
        return madId;
    }

    public String getIlmId()
    {
        return ilmId;
    }

    public int getSdkCodeVersion()
    {
        return sdkCodeVersion;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getOs()
    {
        return "android";
    }

    public int getOsVersion()
    {
        return osVersion;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getTimeZone()
    {
        return timeZone;
    }
}
