package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.profile.Device;

import java.util.HashSet;
import java.util.Set;

/**
 * Adds the version code of the SDK now running to the device's SDK history, which
 * {@link Device#getDeviceSdkHistory} reads.
 */
public final class VersionStore
{
    private VersionStore()
    {
    }

    public static void saveVersionCode(Context context, int versionCode)
    {
        SharedPreferencesManager.Entry entry = SharedPreferencesManager.getInstance(context).getEntry(Device.class.getName());
        Set<String> history = new HashSet<>(entry.getStringSet(Device.KEY_SDK_HISTORY, new HashSet<String>()));
        if (history.add(String.valueOf(versionCode)))
        {
            entry.put(Device.KEY_SDK_HISTORY, history).commit();
        }
    }
}
