package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

/**
 * Keeps the version code of the SDK that last ran on this device.
 */
public final class VersionStore
{
    private static final String STORE = VersionStore.class.getName();

    private static final String VERSION_CODE_KEY = "version_code";

    private VersionStore()
    {
    }

    public static void saveVersionCode(Context context, int versionCode)
    {
        SharedPreferencesManager.getInstance(context).getEntry(STORE).put(VERSION_CODE_KEY, versionCode).commit();
    }
}
