/*
 * Single callback that receives a transition type, the affected geofences and the location data
 * from the event receiver.
 */
package com.nornera.android.location.geofencing;

import java.util.Collection;

public interface GeofenceTransitionCallback
{

  public void onTransition(int eventType, Collection<SimpleGeofence> geofences, com.nornera.android.models.LocationData2 locationResult);

}
