package com.nornera.android.core.private_;

/**
 * The version of the app the SDK runs in.
 */
public class AppInstallInfo
{
    private final Long versionCode;
    private final String versionName;

    public AppInstallInfo(Long versionCode, String versionName)
    {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public Long getVersionCode()
    {
        return versionCode;
    }

    public String getVersionName()
    {
        return versionName;
    }
}
