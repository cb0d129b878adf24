package com.nornera.android.core.private_;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nornera.android.core.log.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads, from the package manager, the class names of the app's activities, receivers, services
 * and providers and the permissions it requests; null when the package can't be read.
 */
public class DefaultPermissionStorage implements PermissionStorage
{
    private static final String TAG = LogHelper.getTag(DefaultPermissionStorage.class);

    private final Context context;

    public DefaultPermissionStorage(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public List<String> getPermissions()
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                            | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS
                            | PackageManager.MATCH_DISABLED_COMPONENTS);
            List<String> names = new ArrayList<>();
            addNames(names, info.activities);
            addNames(names, info.receivers);
            addNames(names, info.services);
            addNames(names, info.providers);
            if (info.requestedPermissions != null)
            {
                names.addAll(Arrays.asList(info.requestedPermissions));
            }
            return names;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogHelper.logError(TAG, "Package not found", e);
            return null;
        }
    }

    private static void addNames(List<String> names, ComponentInfo[] components)
    {
        if (components != null)
        {
            for (ComponentInfo component : components)
            {
                names.add(component.name);
            }
        }
    }
}
