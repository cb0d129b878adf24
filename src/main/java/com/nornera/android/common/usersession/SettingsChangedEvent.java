package com.nornera.android.common.usersession;

/**
 * Published when the common SDK's configuration has been rebuilt from a remote configuration.
 */
public class SettingsChangedEvent implements Event
{
    private final CommonSdkConfig settings;

    public SettingsChangedEvent(CommonSdkConfig settings)
    {
        this.settings = settings;
    }

    public CommonSdkConfig getSettings()
    {
        return settings;
    }
}
