package com.nornera.android.private_;

import java.util.Collection;

/**
 * Argument checks shared by the SDK. The require and check methods throw NullPointerException for
 * a missing value and IllegalArgumentException for an empty one, naming the argument.
 */
public class AdValidatorBase
{
    protected AdValidatorBase()
    {
    }

    public static boolean isEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(String value)
    {
        return isEmpty(value);
    }

    /**
     * True for a non-null value; a string must also be non-empty.
     */
    public static boolean isPresent(Object value)
    {
        return value instanceof String ? !isEmpty((String) value) : value != null;
    }

    public static void requireNotNull(Object value, String name)
    {
        if (value == null)
        {
            throw new NullPointerException(name + " must not be null.");
        }
    }

    public static void requireNonEmpty(String value, String name)
    {
        requireNotNull(value, name);
        if (value.isEmpty())
        {
            throw new IllegalArgumentException(name + " must not be empty.");
        }
    }

    public static void validate(Object value, String name)
    {
        requireNotNull(value, name);
    }

    public static void checkNotNull(Object value, String name)
    {
        requireNotNull(value, name);
    }

    public static void checkArgument(Object value, String name)
    {
        requireNotNull(value, name);
    }

    public static void checkNotEmpty(String value, String name)
    {
        requireNonEmpty(value, name);
    }

    public static void checkStringArgument(String value, String name)
    {
        requireNonEmpty(value, name);
    }
}
