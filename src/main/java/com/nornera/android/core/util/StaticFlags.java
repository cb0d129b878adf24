package com.nornera.android.core.util;

/**
 * A process-wide flag that a class sets when it is loaded.
 */
public final class StaticFlags
{
    private static volatile boolean flag;

    private StaticFlags()
    {
    }

    public static void set(boolean value)
    {
        flag = value;
    }
}
