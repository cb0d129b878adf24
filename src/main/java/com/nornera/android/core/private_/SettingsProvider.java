package com.nornera.android.core.private_;

/**
 * An SDK's remote config as its parts use it: it loads (and keeps reloading) the config and gives
 * the settings and sections read from the current one.
 */
public interface SettingsProvider
{
    /**
     * Starts loading the config; false when it is loading already.
     */
    boolean load(RequestListener<byte[]> listener);

    CoreSettings getCoreSettings();

    CoreConfig getAnalyticsConfig();
}
