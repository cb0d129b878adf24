package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The user profile earlier SDK versions saved (a JSON object): ad requests send it while it is
 * there, until common's migrations remove it.
 */
public final class UserProfile implements Serializable
{
    private static final String ENTRY = "com.nornera.android.core.profile.UserProfile";
    private static final String KEY_PROFILE = "profile";

    private final String json;

    private UserProfile(String json)
    {
        this.json = json;
    }

    /**
     * The saved profile, or null when there is none.
     */
    public static UserProfile getSavedProfile(Context context)
    {
        String json = SharedPreferencesManager.getInstance(context).getEntry(ENTRY).getString(KEY_PROFILE);
        return json != null ? new UserProfile(json) : null;
    }

    public static void clearSavedProfile(Context context)
    {
        SharedPreferencesManager.getInstance(context).getEntry(ENTRY).clear();
    }

    public JSONObject toJson() throws JSONException
    {
        return new JSONObject(json);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof UserProfile && json.equals(((UserProfile) o).json);
    }

    @Override
    public int hashCode()
    {
        return json.hashCode();
    }

    @Override
    public String toString()
    {
        return json;
    }
}
