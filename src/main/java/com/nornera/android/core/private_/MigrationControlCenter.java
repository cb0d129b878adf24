package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

/**
 * Keeps, under the given store name, the data version the migrations last brought this install
 * to; 0 before any ran.
 */
public class MigrationControlCenter
{
    private static final String VERSION_KEY = "migration_version";

    private final Context context;

    private final String storeName;

    public MigrationControlCenter(Context context, String storeName)
    {
        this.context = context.getApplicationContext();
        this.storeName = storeName;
    }

    int getVersion()
    {
        return store().getInt(VERSION_KEY, 0);
    }

    void setVersion(int version)
    {
        store().put(VERSION_KEY, version).commit();
    }

    private SharedPreferencesManager.Entry store()
    {
        return SharedPreferencesManager.getInstance(context).getEntry(storeName);
    }
}
