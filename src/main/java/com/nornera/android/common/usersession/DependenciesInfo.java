package com.nornera.android.common.usersession;

/**
 * The Google Play services data of the periodic dependencies event.
 */
public class DependenciesInfo implements Event
{
    private final PlayServicesData dependencyData;

    public DependenciesInfo(PlayServicesData dependencyData)
    {
        this.dependencyData = dependencyData;
    }

    public PlayServicesData getDependencyData()
    {
        return dependencyData;
    }
}
