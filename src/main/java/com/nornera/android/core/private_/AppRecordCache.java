package com.nornera.android.core.private_;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The installed packages as AppRecords. Each call reads the package manager again; when that
 * fails, the records of the last call that worked are given instead (null before any).
 */
public class AppRecordCache
{
    private final PackageManagerHelper helper;
    private final Map<Boolean, List<AppRecord>> lastRecords = new HashMap<>();

    public AppRecordCache(Context context)
    {
        this.helper = new PackageManagerHelper(context);
    }

    /**
     * @param userAppsOnly leaves out the apps of the system image
     * @return a new list the caller may change
     */
    public synchronized List<AppRecord> getRecords(boolean userAppsOnly)
    {
        List<PackageInfo> packages = helper.getPackageInfos(0);
        if (packages != null)
        {
            List<AppRecord> read = new ArrayList<>();
            for (PackageInfo info : packages)
            {
                if (!userAppsOnly || !PackageManagerHelper.isSystemApp(info))
                {
                    read.add(new AppRecord(info.packageName, info.versionName, info.firstInstallTime, info.lastUpdateTime));
                }
            }
            lastRecords.put(userAppsOnly, read);
        }
        List<AppRecord> records = lastRecords.get(userAppsOnly);
        return records != null ? new ArrayList<>(records) : null;
    }
}
