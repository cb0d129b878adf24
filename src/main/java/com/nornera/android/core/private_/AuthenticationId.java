package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

/**
 * An app's id kept in the SDK's preferences under a key of its own.
 */
public class AuthenticationId implements ClientId
{
    private final String key;

    private String value;

    private AuthenticationId(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getValue()
    {
        return value;
    }

    public void save(Context context, String value)
    {
        this.value = value;
        Factory.entry(context).put(key, value).commit();
    }

    public static final class Factory
    {
        private Factory()
        {
        }

        public static AuthenticationId load(Context context, String key)
        {
            return new AuthenticationId(key, entry(context).getString(key));
        }

        private static SharedPreferencesManager.Entry entry(Context context)
        {
            return SharedPreferencesManager.getInstance(context).getEntry(AuthenticationId.class.getName());
        }
    }
}
