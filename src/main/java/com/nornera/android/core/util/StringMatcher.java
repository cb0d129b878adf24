package com.nornera.android.core.util;

import java.util.List;

/**
 * Matches a value against a list of known words.
 */
public final class StringMatcher
{
    private StringMatcher()
    {
    }

    /**
     * Whether the value contains any of the words; a null value or list matches nothing.
     */
    public static boolean matchesAny(String value, List<String> words)
    {
        if (value == null || words == null)
        {
            return false;
        }
        for (String word : words)
        {
            if (word != null && !word.isEmpty() && value.contains(word))
            {
                return true;
            }
        }
        return false;
    }
}
