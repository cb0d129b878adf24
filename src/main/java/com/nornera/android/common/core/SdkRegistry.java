/*
 * Maps each SDK type to a descriptor created by reflection, so only descriptor classes present at
 * runtime get registered. One shared instance is created lazily. InLocoInitializer walks
 * getTypes() and looks up each descriptor, treating a null result as an absent SDK.
 */
package com.nornera.android.common.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class SdkRegistry
{
    public enum SdkType
    {
        COMMON,
        LOCATION,
        ADS,
        ENGAGE
    }

    //region --- SDK Descriptor class names ---
    private static final String COMMON_CLASS_NAME = "com.nornera.android.common.core.CommonSdkDescriptor";
    private static final String LOCATION_CLASS_NAME = "com.nornera.android.location.core.LocationSdkDescriptor";
    private static final String ADS_CLASS_NAME = "com.nornera.android.ads.core.AdsSdkDescriptor";
    private static final String ENGAGE_CLASS_NAME = "com.nornera.android.engagement.core.EngageSdkDescriptor";
    //endregion

    private static AtomicReference<SdkRegistry> instance = new AtomicReference<>();

    private final Map<SdkType, SdkDescriptor> descriptors = new HashMap<>();

    /**
     * Lists every type whether or not its descriptor was registered, so callers must handle a null
     * from getDescriptor.
     */
    private static final List<SdkType> ALL_TYPES = Arrays.asList(SdkType.COMMON, SdkType.LOCATION, SdkType.ADS, SdkType.ENGAGE);

    private SdkRegistry()
    {
        register(SdkType.COMMON, COMMON_CLASS_NAME);
        register(SdkType.LOCATION, LOCATION_CLASS_NAME);
        register(SdkType.ADS, ADS_CLASS_NAME);
        register(SdkType.ENGAGE, ENGAGE_CLASS_NAME);
    }

    /**
     * Racing callers may each build a registry, but compareAndSet stores only the first one, and
     * every caller returns the stored instance.
     */
    public static SdkRegistry getInstance()
    {
        SdkRegistry current = instance.get();
        if (current == null)
        {
            instance.compareAndSet(null, new SdkRegistry());
            current = instance.get();
        }

        return current;
    }

    public List<SdkType> getTypes()
    {
        return ALL_TYPES;
    }

    /**
     * Collects the names of registered descriptors only; types whose class failed to load
     * contribute nothing.
     */
    public Set<String> getDescriptorNames()
    {
        Set<String> names = new HashSet<>();
        SdkDescriptor descriptor;

        for (SdkType type : descriptors.keySet())
        {
            descriptor = descriptors.get(type);

            if (descriptor != null)
                names.add(descriptor.getName());
        }

        return names;
    }

    public SdkDescriptor getDescriptor(SdkType type)
    {
        return descriptors.get(type);
    }

    /**
     * Needs an accessible no-argument constructor; a missing class or a failed instantiation is
     * ignored, which leaves that type without an entry.
     */
    private void register(SdkType type, String className)
    {
        try
        {
            SdkDescriptor instance = Class.forName(className).asSubclass(SdkDescriptor.class).newInstance();
            descriptors.put(type, instance);
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException ignored)
        {}
    }
}
