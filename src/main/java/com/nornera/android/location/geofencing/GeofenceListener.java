/*
 * Supplies the store that GeofenceEventHandler reads and updates, and receives the transitions it
 * reports after each store update.
 */
package com.nornera.android.location.geofencing;

import com.nornera.android.models.LocationData2;

import java.util.Collection;

public interface GeofenceListener
{
    GeofenceDatabaseHelper getStore();

    void onEnter(Collection<SimpleGeofence> geofences, LocationData2 location);

    void onExit(Collection<SimpleGeofence> geofences, LocationData2 location);

    void onDwell(Collection<SimpleGeofence> geofences, LocationData2 location);

    void onRemove(Collection<SimpleGeofence> geofences, LocationData2 location);

    void onRefresh(Collection<SimpleGeofence> geofences, LocationData2 location);
}
