package com.nornera.android.core.private_;

import com.nornera.android.core.serialization.json.JsonableModel;

/**
 * The JSON form of PrivacyConfig in the remote config and its stored copy.
 */
public class PrivacyConfigSection extends JsonableModel
{
    @JsonField(key = "enabled")
    boolean enabled;

    public PrivacyConfigSection()
    {
        reset();
    }

    public PrivacyConfigSection(PrivacyConfig config)
    {
        enabled = config != null ? config.isEnabled() : PrivacyConfig.DEFAULT_ENABLED;
    }

    public void reset()
    {
        enabled = PrivacyConfig.DEFAULT_ENABLED;
    }

    public PrivacyConfig toConfig()
    {
        return new PrivacyConfig(enabled);
    }
}
