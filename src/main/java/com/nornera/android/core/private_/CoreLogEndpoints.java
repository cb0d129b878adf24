package com.nornera.android.core.private_;

/**
 * Paths of the logs that the core uploads for other modules.
 */
public final class CoreLogEndpoints
{
    private CoreLogEndpoints()
    {
    }

    public static Endpoint criticalErrors()
    {
        return DefaultEndpoints.errorNotifier();
    }
}
