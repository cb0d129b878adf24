package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.profile.Device;

import java.util.HashSet;
import java.util.Set;

/**
 * Adds an SDK's version code to the device's SDK history (Device.KEY_SDK_HISTORY).
 */
public final class SdkVersions
{
    private SdkVersions()
    {
    }

    public static synchronized void register(Context context, int versionCode)
    {
        SharedPreferencesManager.Entry entry = SharedPreferencesManager.getInstance(context)
                .getEntry("com.nornera.android.core.profile.Device");
        Set<String> history = new HashSet<>(entry.getStringSet(Device.KEY_SDK_HISTORY, new HashSet<String>()));
        if (history.add(String.valueOf(versionCode)))
        {
            entry.put(Device.KEY_SDK_HISTORY, history).commit();
        }
    }
}
