package com.nornera.android.core.private_;

/**
 * The settings the core's parts read from an SDK's current config.
 */
public interface CoreSettings
{
    RequestSettings getRequestSettings();
}
