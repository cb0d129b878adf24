package com.nornera.android.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads typed values from loosely typed maps (options read from resources) and fills property
 * maps.
 */
public final class MapUtils
{
    private MapUtils()
    {
    }

    public static <V> void put(Map<String, V> map, String key, V value)
    {
        map.put(key, value);
    }

    public static <V> void putIfNotNull(Map<String, V> map, String key, V value)
    {
        if (value != null)
        {
            map.put(key, value);
        }
    }

    /**
     * The value as a string, or null when it is absent or not a string.
     */
    public static String getString(Map<String, ?> map, String key)
    {
        Object value = map.get(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * The value as a boolean. A string value counts when it reads "true" or "false"; anything else
     * gives null.
     */
    public static Boolean getBoolean(Map<String, ?> map, String key)
    {
        Object value = map.get(key);
        if (value instanceof Boolean)
        {
            return (Boolean) value;
        }
        if (value instanceof String)
        {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))
            {
                return Boolean.valueOf(text);
            }
        }
        return null;
    }

    /**
     * The value as a list of strings, from a collection or an array; null when absent.
     */
    public static List<String> getList(Map<String, ?> map, String key)
    {
        Object value = map.get(key);
        Collection<?> items = null;
        if (value instanceof Collection)
        {
            items = (Collection<?>) value;
        }
        else if (value instanceof Object[])
        {
            items = java.util.Arrays.asList((Object[]) value);
        }
        if (items == null)
        {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (Object item : items)
        {
            if (item != null)
            {
                list.add(item.toString());
            }
        }
        return list;
    }
}
