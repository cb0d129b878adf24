package com.nornera.android.core.util;

public final class Utils
{
    private Utils()
    {
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
