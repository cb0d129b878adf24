package com.nornera.android.models.util;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

/**
 * Records, at each start, the SDK version whose models are stored. Models of an older version are
 * handed to their own onUpgrade by PersistableModel's version check.
 */
public final class Migration
{
    private static final String ENTRY = "com.nornera.android.models.util.Migration";
    private static final String KEY_VERSION = "version";

    private Migration()
    {
    }

    public static void onEvent(Context context, int version)
    {
        SharedPreferencesManager.getInstance(context).getEntry(ENTRY).put(KEY_VERSION, version).commit();
    }
}
