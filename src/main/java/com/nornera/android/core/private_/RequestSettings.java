package com.nornera.android.core.private_;

/**
 * Whether the SDK may send its requests (the remote config says); enabled until it says
 * otherwise.
 */
public class RequestSettings
{
    public static final boolean DEFAULT_ENABLED = true;

    private final boolean enabled;

    public RequestSettings(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
