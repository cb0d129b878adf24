package com.nornera.android.core.private_;

/**
 * The privacy section of the remote config: whether the SDK may run at all.
 */
public class PrivacyConfig
{
    static final boolean DEFAULT_ENABLED = true;

    private final boolean enabled;

    public PrivacyConfig(boolean enabled)
    {
        this.enabled = enabled;
    }

    public PrivacyConfig()
    {
        this(DEFAULT_ENABLED);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof PrivacyConfig && ((PrivacyConfig) o).enabled == enabled;
    }

    @Override
    public int hashCode()
    {
        return enabled ? 1 : 0;
    }

    @Override
    public String toString()
    {
        return "PrivacyConfig{enabled=" + enabled + '}';
    }
}
