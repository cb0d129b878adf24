package com.nornera.android.models.util;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.util.CryptographyUtils;

import org.json.JSONObject;

/**
 * A {@link Persistence} model kept in the SDK's preferences store under a name (getUniqueName by
 * default): its JSON, encrypted when asked, with the model version and the time it was saved.
 * Stored data of another version goes to onUpgrade/onDowngrade and is not read; data older than
 * getValidateTime (when above 0) is dropped.
 */
public abstract class PersistableModel extends Persistence
{
    private static final String KEY_DATA = "data";
    private static final String KEY_VERSION = "version";
    private static final String KEY_SAVED_AT = "saved_at";

    private final int version;
    private final boolean encrypted;

    protected PersistableModel(int version)
    {
        this(version, false);
    }

    protected PersistableModel(int version, boolean encrypted)
    {
        this.version = version;
        this.encrypted = encrypted;
    }

    public abstract String getUniqueName();

    protected abstract void onUpgrade(int oldVersion, String json);

    protected abstract void onDowngrade(int newVersion, String json);

    /**
     * How long stored data stays valid, in milliseconds; 0 keeps it for ever.
     */
    public long getValidateTime()
    {
        return 0;
    }

    protected boolean save(Context context)
    {
        return save(context, getUniqueName());
    }

    protected boolean save(Context context, String name)
    {
        try
        {
            String json = parseToJSON().toString();
            return getEntry(context, name)
                    .put(KEY_DATA, encrypted ? CryptographyUtils.encrypt(json) : json)
                    .put(KEY_VERSION, version)
                    .put(KEY_SAVED_AT, System.currentTimeMillis())
                    .commit();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    protected boolean restore(Context context)
    {
        return restore(context, getUniqueName());
    }

    /**
     * Returns whether stored data was read. Data that cannot be read, or is past its validity, is
     * cleared.
     */
    protected boolean restore(Context context, String name)
    {
        SharedPreferencesManager.Entry entry = getEntry(context, name);
        String stored = entry.getString(KEY_DATA);
        if (stored == null)
        {
            return false;
        }
        try
        {
            String json = encrypted ? CryptographyUtils.decrypt(stored) : stored;
            int storedVersion = entry.getInt(KEY_VERSION, version);
            if (storedVersion < version)
            {
                onUpgrade(storedVersion, json);
                return false;
            }
            if (storedVersion > version)
            {
                onDowngrade(version, json);
                return false;
            }
            if (getValidateTime() > 0 && System.currentTimeMillis() - entry.getLong(KEY_SAVED_AT, 0) > getValidateTime())
            {
                entry.clear();
                return false;
            }
            parseFromJSON(new JSONObject(json));
            return true;
        }
        catch (Exception e)
        {
            entry.clear();
            return false;
        }
    }

    protected boolean clear(Context context)
    {
        return getEntry(context, getUniqueName()).clear();
    }

    private static SharedPreferencesManager.Entry getEntry(Context context, String name)
    {
        return SharedPreferencesManager.getInstance(context).getEntry(name);
    }
}
