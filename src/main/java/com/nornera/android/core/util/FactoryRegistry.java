package com.nornera.android.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factories registered by class. A class without one is created directly by its callers.
 */
public final class FactoryRegistry
{
    private static final Map<Class<?>, Factories.Factory<?>> factories = new ConcurrentHashMap<>();

    private FactoryRegistry()
    {
    }

    public static <T> void register(Class<T> type, Factories.Factory<? extends T> factory)
    {
        factories.put(type, factory);
    }

    @SuppressWarnings("unchecked")
    public static <T> Factories.Factory<T> getFactory(Class<T> type)
    {
        return (Factories.Factory<T>) factories.get(type);
    }
}
