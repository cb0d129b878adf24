package com.nornera.android.private_;

/**
 * Finds the replacement registered in {@link ComponentRegistry} for a component.
 */
public final class ComponentLocator
{
    private ComponentLocator()
    {
    }

    /**
     * The registered entry, or null when the SDK makes its own component.
     */
    public static Object locate(Class<?> component)
    {
        return ComponentRegistry.get(component);
    }
}
