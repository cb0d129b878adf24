package com.nornera.android.core.private_;

/**
 * Realtime requests go out at once and are not retried; bulk ones follow the retry policy.
 */
public enum RequestPriority
{
    REALTIME, BULK;

    public static RequestPriority fromName(String name)
    {
        return "realtime".equalsIgnoreCase(name) ? REALTIME : BULK;
    }
}
