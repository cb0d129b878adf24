package com.nornera.android.core.util;

/**
 * Wrapper of common String operations
 */

public class StringUtils
{
    /**
     * Two nulls are equal. One null and one non-null are not.
     */
    public static boolean areEqual(String firstTerm, String secondTerm)
    {
        // Cannot assume that the first term is not null because this method can be used to check
        // equality of 2 possible null terms
        return firstTerm == null ? secondTerm == null : firstTerm.equals(secondTerm);
    }
}
