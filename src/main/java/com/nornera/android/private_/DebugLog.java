package com.nornera.android.private_;

/**
 * Debug output switches of the build (set by SdkState): logs, debug details and traces.
 */
public final class DebugLog
{
    private static volatile boolean logEnabled;
    private static volatile boolean debugEnabled;
    private static volatile boolean traceEnabled;

    private DebugLog()
    {
    }

    public static void setLogEnabled(boolean enabled)
    {
        logEnabled = enabled;
    }

    public static void setDebugEnabled(boolean enabled)
    {
        debugEnabled = enabled;
    }

    public static void setTraceEnabled(boolean enabled)
    {
        traceEnabled = enabled;
    }

    public static boolean isEnabled()
    {
        return logEnabled;
    }
}
