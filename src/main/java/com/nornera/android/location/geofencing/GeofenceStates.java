/*
 * Maps each SimpleGeofence to its GeofenceState. The event processor reads states to decide enter,
 * exit and dwell, and writes them back after each transition. Lookups rely on SimpleGeofence's
 * equals and hashCode.
 */
package com.nornera.android.location.geofencing;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GeofenceStates
{

  HashMap<SimpleGeofence, GeofenceState> states;

  GeofenceStates()
  {
    states = new HashMap<>();
  }

  void putState(SimpleGeofence geofence, GeofenceState state)
  {
    states.put(geofence, state);
  }

  int size()
  {
    return states.size();
  }

  /**
   * Returns the map's live entry set; changes made through it alter the stored states.
   */
  Iterable<? extends Map.Entry<SimpleGeofence, GeofenceState>> getEntries()
  {
    return states.entrySet();
  }

  /**
   * A live key view, backed by the map.
   */
  Set<SimpleGeofence> getGeofences()
  {
    return states.keySet();
  }

  GeofenceState getState(SimpleGeofence geofence)
  {
    return states.get(geofence);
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

    GeofenceStates that = (GeofenceStates) o;

    return states != null ? states.equals(that.states) : that.states == null;
  }

  @Override
  public int hashCode()
  {
    return states != null ? states.hashCode() : 0;
  }
}
