package com.nornera.android.private_;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacements for SDK components, by the class they stand for; a host (or a test) registers one
 * where the SDK should use it instead of making its own.
 */
public final class ComponentRegistry
{
    /**
     * A registered replacement.
     */
    public interface RegistryEntry
    {
        Object getInstance();
    }

    private static final Map<Class<?>, RegistryEntry> entries = new ConcurrentHashMap<>();

    private ComponentRegistry()
    {
    }

    public static void register(Class<?> component, RegistryEntry entry)
    {
        entries.put(component, entry);
    }

    public static void unregister(Class<?> component)
    {
        entries.remove(component);
    }

    static RegistryEntry get(Class<?> component)
    {
        return entries.get(component);
    }
}
