package com.nornera.android.location.geofencing;

import com.nornera.android.models.LocationData2;

import java.util.Collection;

/**
 * Listener that receives geofence events for a category.
 */
public interface GeofenceCallback
{
    /**
     * Gets the category associated with this listener.
     *
     * @return listener category.
     */
    String getCategory();

    /**
     * Notifies the listener about a geofence state transition.
     *
     * @param state geofence state that has triggered the transition
     * @param geofences collection of the geofences that have triggered the transition
     * @param location location that has triggered the transition
     */
    void dispatch(int state, Collection<SimpleGeofence> geofences, LocationData2
            location);
}
