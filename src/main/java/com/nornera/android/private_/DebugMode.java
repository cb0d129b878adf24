package com.nornera.android.private_;

/**
 * Whether the build runs in debug mode (set by SdkState).
 */
public final class DebugMode
{
    private static volatile boolean enabled;

    private DebugMode()
    {
    }

    public static void setEnabled(boolean enabled)
    {
        DebugMode.enabled = enabled;
    }
}
