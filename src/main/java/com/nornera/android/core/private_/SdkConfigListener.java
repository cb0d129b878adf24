package com.nornera.android.core.private_;

/**
 * Told, after each remote config applied, of its core section.
 */
public interface SdkConfigListener
{
    void onSdkConfigChanged(CoreConfig config);
}
