package com.nornera.android.core.util;

/**
 * Probes for optional libraries by class name.
 */
public final class DependencyHelper
{
    private DependencyHelper()
    {
    }

    public static boolean isClassAvailable(String className)
    {
        try
        {
            Class.forName(className);
            return true;
        }
        catch (Throwable e)
        {
            return false;
        }
    }
}
