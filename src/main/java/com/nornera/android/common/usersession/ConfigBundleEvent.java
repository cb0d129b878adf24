package com.nornera.android.common.usersession;

/**
 * Published when a new remote configuration has been received and stored.
 */
public class ConfigBundleEvent implements Event
{
    private final JsonSource configSource;

    public ConfigBundleEvent(JsonSource configSource)
    {
        this.configSource = configSource;
    }

    public JsonSource getConfigSource()
    {
        return configSource;
    }
}
