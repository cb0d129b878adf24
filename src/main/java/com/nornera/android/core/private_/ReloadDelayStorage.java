package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

/**
 * Keeps the reload delay of the last config an SDK applied (CoreConfig.getReloadDelay), under the
 * SDK's name.
 */
public class ReloadDelayStorage
{
    private final SharedPreferencesManager.Entry entry;

    private final String key;

    public ReloadDelayStorage(Context context, String name)
    {
        entry = SharedPreferencesManager.getInstance(context).getEntry(ReloadDelayStorage.class.getName());
        key = name;
    }

    public void setReloadDelay(long reloadDelay)
    {
        entry.put(key, reloadDelay).commit();
    }
}
