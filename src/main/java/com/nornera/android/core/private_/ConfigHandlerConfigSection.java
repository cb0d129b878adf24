package com.nornera.android.core.private_;

import com.nornera.android.core.serialization.json.JsonableModel;

/**
 * The JSON form of ConfigHandlerConfig in the remote config and its stored copy.
 */
public class ConfigHandlerConfigSection extends JsonableModel
{
    @JsonField(key = "success_interval")
    long successInterval;

    @JsonField(key = "failure_interval")
    long failureInterval;

    public ConfigHandlerConfigSection()
    {
        reset();
    }

    public ConfigHandlerConfigSection(ConfigHandlerConfig config)
    {
        reset();
        if (config != null)
        {
            successInterval = config.getSuccessInterval();
            failureInterval = config.getFailureInterval();
        }
    }

    public void reset()
    {
        successInterval = ReloadDefaults.SUCCESS_INTERVAL;
        failureInterval = ReloadDefaults.FAILURE_INTERVAL;
    }

    public ConfigHandlerConfig toConfig()
    {
        return new ConfigHandlerConfig(successInterval, failureInterval);
    }
}
