package com.nornera.android.core.private_;

/**
 * Whether an SDK may send its requests, as its remote config says.
 */
public class RequestSettings
{
    /**
     * Requests are allowed until a config says otherwise.
     */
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
