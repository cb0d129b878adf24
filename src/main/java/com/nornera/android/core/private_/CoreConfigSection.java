package com.nornera.android.core.private_;

import com.nornera.android.core.serialization.json.JsonableModel;

/**
 * The JSON form of CoreConfig in the remote config and its stored copy.
 */
public class CoreConfigSection extends JsonableModel
{
    @JsonField(key = "reload_delay")
    long reloadDelay;

    public CoreConfigSection()
    {
        reset();
    }

    public CoreConfigSection(CoreConfig config)
    {
        reloadDelay = config != null ? config.getReloadDelay() : 0;
    }

    public void reset()
    {
        reloadDelay = 0;
    }

    public CoreConfig toConfig()
    {
        return new CoreConfig.Builder().setReloadDelay(reloadDelay).build();
    }
}
