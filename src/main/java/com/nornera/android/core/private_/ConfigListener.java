package com.nornera.android.core.private_;

/**
 * Told, after each remote config applied, whether the config enables the SDK.
 */
public interface ConfigListener
{
    void onEnabledChanged(boolean enabled);
}
