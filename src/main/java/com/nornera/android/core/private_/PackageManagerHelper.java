package com.nornera.android.core.private_;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The package manager queries of the SDK. Each returns null when the query fails.
 */
public class PackageManagerHelper
{
    private final Context context;

    public PackageManagerHelper(Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @param userAppsOnly leaves out the apps of the system image
     */
    public Set<String> getInstalledPackages(boolean userAppsOnly)
    {
        List<PackageInfo> packages = getPackageInfos(0);
        if (packages == null)
        {
            return null;
        }
        Set<String> names = new HashSet<>();
        for (PackageInfo info : packages)
        {
            if (!userAppsOnly || !isSystemApp(info))
            {
                names.add(info.packageName);
            }
        }
        return names;
    }

    public List<String> getPackagesWithPermission(String permission)
    {
        List<PackageInfo> packages = getPackageInfos(PackageManager.GET_PERMISSIONS);
        if (packages == null)
        {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (PackageInfo info : packages)
        {
            if (info.requestedPermissions != null)
            {
                for (String requested : info.requestedPermissions)
                {
                    if (requested.equals(permission))
                    {
                        names.add(info.packageName);
                        break;
                    }
                }
            }
        }
        return names;
    }

    public String getInstallerPackageName()
    {
        try
        {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    /**
     * The SHA-256 of the app's first signing certificate, in upper-case hex.
     */
    @SuppressWarnings("deprecation")
    public String getAppSignature()
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0)
            {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            return String.format("%064X", new BigInteger(1, digest));
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public AppInstallInfo getAppInstallInfo()
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
            return new AppInstallInfo(versionCode, info.versionName);
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    List<PackageInfo> getPackageInfos(int flags)
    {
        try
        {
            return context.getPackageManager().getInstalledPackages(flags);
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    static boolean isSystemApp(PackageInfo info)
    {
        return info.applicationInfo != null
                && (info.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }
}
