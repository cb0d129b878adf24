/*
 * Holds one request's cache settings: a key, a mode from Type and the CacheManager to use.
 * getDisabledConfig goes through the private constructor, so its key and manager stay null. The
 * two-argument public constructor gets the manager from CacheManager.getInstance, using the
 * context held by ContextHolder.
 */
package com.nornera.android.core.communication.util;

import com.nornera.android.core.communication.cache.CacheManager;
import com.nornera.android.private_.ContextHolder;

/**
 * Wrap configuration for request cache.
 */
public class CacheConfig
{
    public enum Type
    {
        DISABLED, DEFAULT, FORCE_UPDATE
    }

    private String key;

    private Type type;

    private CacheManager cacheManager;

    /**
     * Used only by getDisabledConfig; key and cacheManager stay null.
     */
    private CacheConfig(Type type)
    {
        this.type = type;
    }

    public CacheConfig(String key, Type type, CacheManager cacheManager)
    {
        this.key = key;
        this.type = type;
        this.cacheManager = cacheManager;
    }

    /**
     * A config on the requests' shared disk cache, whose entries last three days.
     */
    public CacheConfig(String key, Type type)
    {
        this(key, type, CacheManager.getInstance(ContextHolder.getContext()));
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    public CacheManager getCacheManager()
    {
        return cacheManager;
    }

    /**
     * Checks only the type, unlike HttpRequestParams.isCacheEnabled, which also requires a
     * manager.
     */
    public boolean isEnabled()
    {
        return getType() == Type.DEFAULT;
    }

    public static CacheConfig getDisabledConfig()
    {
        // Each call returns a new instance, so changing one with setters leaves the others as they
        // were.
        return new CacheConfig(Type.DISABLED);
    }
}
