package com.nornera.android.core.private_;

/**
 * The core's error upload path.
 */
public final class DefaultEndpoints
{
    private DefaultEndpoints()
    {
    }

    public static Endpoint errorNotifier()
    {
        return new Endpoint("errors");
    }
}
