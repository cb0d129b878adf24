package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.data.local.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper to handle logic related to storing and retrieving important fields about the
 * {@link PeriodicRequestScheduler} class.
 */
public class PeriodicRequestRegistry
{

    private static final String TAG = LogHelper.getTag(PeriodicRequestRegistry.class);

    /**
     * State keys
     */
    private static final String KEY_LAST_UPDATE_TS = "last_update_ts";
    private static final String KEY_RETRIES = "retries";
    private static final String KEY_LAST_UPDATE_FAILED = "last_update_failed";
    private static final String KEY_SETTINGS = "settings";
    /**
     * The preferences name is this prefix followed by requestId. Each requestId gets its own
     * store, and two registries built with the same id share state.
     */
    private static final String PREFERENCES_PREFIX =
            "com.nornera.android.common.core.scheduling.PeriodicRequestRegistry$";
    /**
     * Identifier appended to the preferences name of this registry.
     */
    public String requestId;

    /**
     * The context is registered with SdkCore and not kept here. Every later read reopens
     * preferences through ContextHolder.getContext().
     */
    public PeriodicRequestRegistry(Context context, String requestId)
    {
        ContextHolder.setContext(context);
        this.requestId = requestId;
    }

    /**
     * Gets the timestamp of the last update.
     *
     * @return The timestamp, or 0 if none is stored.
     */
    public long getLastUpdateTs()
    {
        try
        {
            // If the read throws IllegalArgumentException, the entry is removed and the default is
            // returned. This resets the key to a readable state, and the other getters here use
            // the same recovery.
            return openPreferences().getLong(KEY_LAST_UPDATE_TS, 0L);
        }
        catch (IllegalArgumentException e)
        {
            openPreferences().remove(KEY_LAST_UPDATE_TS).commit();
            return 0L;
        }
    }

    /**
     * Sets the timestamp of the last update.
     *
     * @param timestamp The timestamp to store.
     */
    public void setLastUpdateTs(long timestamp)
    {
        // Each setter commits immediately, so a value is persisted as soon as the call returns.
        openPreferences().put(KEY_LAST_UPDATE_TS, timestamp).commit();
    }

    /**
     * The amount of retries for the current failing cycle.
     *
     * @return An integer representing the attempts. Defaults in 0.
     */
    public int getRetries()
    {
        try
        {
            return openPreferences().getInt(KEY_RETRIES, 0);
        }
        catch (IllegalArgumentException e)
        {
            openPreferences().remove(KEY_RETRIES).commit();
            return 0;
        }
    }

    /**
     * Sets the request attempts for the current failing cycle.
     */
    public void setRetries(int retries)
    {
        openPreferences().put(KEY_RETRIES, retries).commit();
    }

    /**
     * Clears the retries preference.
     */
    public void clearRetries()
    {
        openPreferences().remove(KEY_RETRIES).commit();
    }

    /**
     * @return Whether the last update failed.
     */
    public boolean isLastUpdateFailed()
    {
        try
        {
            return openPreferences().getBoolean(KEY_LAST_UPDATE_FAILED, false);
        }
        catch (IllegalArgumentException e)
        {
            openPreferences().remove(KEY_LAST_UPDATE_FAILED).commit();
            return false;
        }
    }

    /**
     * Sets wheter the last update failed.
     */
    public void setLastUpdateFailed(boolean failed)
    {
        openPreferences().put(KEY_LAST_UPDATE_FAILED, failed).commit();
    }

    public void saveSettings(@NonNull PeriodicRequestSettings settings)
    {
        // The immutable settings are copied into the mutable form, which is the one that can
        // serialize itself.
        MutablePeriodicRequestSettings mutable = new MutablePeriodicRequestSettings(settings);
        SharedPreferencesManager.Entry preferences = openPreferences();
        try
        {
            preferences.put(KEY_SETTINGS, mutable.parseToJSON().toString()).commit();
        }
        catch (InvalidMappingException | IllegalArgumentException e)
        {
            // If serialization fails, any older stored settings are removed as well. getSettings
            // then returns null, and the scheduler treats that as changed settings.
            preferences.remove(KEY_SETTINGS).commit();
        }
    }

    @Nullable
    public PeriodicRequestSettings getSettings()
    {
        SharedPreferencesManager.Entry preferences = openPreferences();
        // Returns null when nothing is stored.
        if (preferences.contains(KEY_SETTINGS))
        {
            try
            {
                return new MutablePeriodicRequestSettings(
                        new JSONObject(preferences.getString(KEY_SETTINGS)))
                        .toSettings();
            }
            catch (JSONException | InvalidMappingException | IllegalArgumentException e)
            { /* Do Nothing */ }
            // This line is reached only after parsing throws. Removing the unreadable entry means
            // later calls return null without trying to parse it again.
            preferences.remove(KEY_SETTINGS).commit();
        }
        return null;
    }

    /**
     * A store is opened on every call; no handle is cached between calls.
     */
    private SharedPreferencesManager.Entry openPreferences()
    {
        return SharedPreferencesManager.getInstance(ContextHolder.getContext())
                .open(PREFERENCES_PREFIX + requestId);
    }

}
