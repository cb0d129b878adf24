package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

/**
 * The user profile earlier SDK versions saved; now only removed (common's migrations).
 */
public final class UserProfile
{
    private static final String ENTRY = "com.nornera.android.core.profile.UserProfile";

    private UserProfile()
    {
    }

    public static void clearSavedProfile(Context context)
    {
        SharedPreferencesManager.getInstance(context).getEntry(ENTRY).clear();
    }
}
