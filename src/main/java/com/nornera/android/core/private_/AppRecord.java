package com.nornera.android.core.private_;

/**
 * One installed package: name, version and install times.
 */
public class AppRecord
{
    private final String packageName;
    private final String versionName;
    private final long firstInstallTime;
    private final long lastUpdateTime;

    public AppRecord(String packageName, String versionName, long firstInstallTime, long lastUpdateTime)
    {
        this.packageName = packageName;
        this.versionName = versionName;
        this.firstInstallTime = firstInstallTime;
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public long getFirstInstallTime()
    {
        return firstInstallTime;
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }
}
