/*
 * Holds string-only key/value data in a HashMap, built either from another map or from an Android
 * Bundle, and turns it back into a Bundle with toBundle. Equality and hash code come from the map
 * alone, so two instances with the same entries are equal.
 */
package com.nornera.android.core.util;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.LogHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Universal bundle class that can be shared across different plugins of the same app
 */
public class PersistentBundle
{
    private static final String logTag = LogHelper.getTag(PersistentBundle.class);

    private HashMap<String, String> map;

    public PersistentBundle(@NonNull HashMap<String, String> map)
    {
        // Copying means later changes to the caller's map do not reach this bundle.
        this.map = new HashMap<>(map);
    }

    public PersistentBundle(@NonNull Bundle bundle)
    {
        this.map = new HashMap<>();

        for (String key : (Set<String>) bundle.keySet())
        {
            Object value = bundle.get(key);
            if (value instanceof String)
            {
                this.map.put(key, (String) value);
            }
            else
            {
                // One non-String value throws away every entry already copied and stops, so a
                // Bundle with {a: "x", b: 5} yields an empty map whatever the key order.
                this.map = new HashMap<>();
                LogHelper.logWarning(logTag, "Use only Strings when converting to a PersistentBundle");
                return;
            }
        }
    }

    @NonNull
    public HashMap<String, String> getMap()
    {
        // Returns the live internal map, so edits through it change this bundle and its hash code.
        return this.map;
    }

    /**
     * Returns the size of the map.
     *
     * @return the size of the map
     */
    public int size()
    {
        return map.size();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        PersistentBundle that = (PersistentBundle) o;

        return map != null ? map.equals(that.map) : that.map == null;

    }

    @Override
    public int hashCode()
    {
        return map != null ? map.hashCode() : 0;
    }

    public Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        for (String key : this.map.keySet())
        {
            bundle.putSerializable(key, map.get(key));
        }

        return bundle;
    }
}
