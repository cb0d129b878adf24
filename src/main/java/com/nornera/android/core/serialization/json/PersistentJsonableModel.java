package com.nornera.android.core.serialization.json;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.util.CryptographyUtils;

import org.json.JSONObject;

/**
 * A JSON model kept in the preferences store, in an entry named after its class, under the key
 * "object" (encrypted when asked) with its version. Stored data of another version is not read.
 */
public abstract class PersistentJsonableModel extends JsonableModel
{
    private static final String KEY_OBJECT = "object";

    private static final String KEY_VERSION = "version";

    private final int version;

    private final boolean encrypted;

    protected PersistentJsonableModel(int version, boolean encrypted)
    {
        this.version = version;
        this.encrypted = encrypted;
    }

    public boolean save(Context context)
    {
        try
        {
            String json = parseToJSON().toString();
            return getEntry(context)
                    .put(KEY_OBJECT, encrypted ? CryptographyUtils.encrypt(json) : json)
                    .put(KEY_VERSION, version)
                    .commit();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns whether stored data was read. Data that cannot be read is cleared.
     */
    public boolean restore(Context context)
    {
        SharedPreferencesManager.Entry entry = getEntry(context);
        String stored = entry.getString(KEY_OBJECT);
        if (stored == null || entry.getInt(KEY_VERSION, -1) != version)
        {
            return false;
        }
        try
        {
            parseFromJSON(new JSONObject(encrypted ? CryptographyUtils.decrypt(stored) : stored));
            return true;
        }
        catch (Exception e)
        {
            entry.clear();
            return false;
        }
    }

    public boolean clear(Context context)
    {
        return getEntry(context).clear();
    }

    private SharedPreferencesManager.Entry getEntry(Context context)
    {
        return SharedPreferencesManager.getInstance(context).getEntry(getClass().getName());
    }
}
