package com.nornera.android.common.usersession;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.private_.ContextHolder;

/**
 * What the app's manifest declares.
 */
public class ManifestInfo
{
    private static final ManifestInfo INSTANCE = new ManifestInfo();

    public static ManifestInfo getInstance()
    {
        return INSTANCE;
    }

    /**
     * The permissions the app requests, or null when it requests none or can't be read.
     */
    public String[] getRequestedPermissions()
    {
        Context context = ContextHolder.getContext();
        try
        {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
