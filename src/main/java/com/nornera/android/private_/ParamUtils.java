package com.nornera.android.private_;

import android.text.TextUtils;

import java.util.List;

/**
 * Reads the values of a bridge command's query parameters, which come as strings (or a list of
 * them for a comma-separated value).
 */
public final class ParamUtils
{
    private ParamUtils()
    {
    }

    public static String getString(Object value)
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof List)
        {
            return TextUtils.join(",", (List<?>) value);
        }
        return value.toString();
    }

    public static boolean getBoolean(Object value, boolean defaultValue)
    {
        String text = getString(value);
        if ("true".equalsIgnoreCase(text))
        {
            return true;
        }
        if ("false".equalsIgnoreCase(text))
        {
            return false;
        }
        return defaultValue;
    }

    /**
     * The whole number the value holds (a decimal part is dropped), or null.
     */
    public static Integer getInteger(Object value)
    {
        if (value instanceof Number)
        {
            return ((Number) value).intValue();
        }
        String text = getString(value);
        if (text == null)
        {
            return null;
        }
        try
        {
            return (int) Double.parseDouble(text.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
