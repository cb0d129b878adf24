/*
 * Holds one geofence transition: its type, location data, request id and geofence list, all set
 * once by the constructor. Two events are equal when all four fields match, with null matching
 * only null, and hashCode uses the same fields so equal events hash alike.
 */
package com.nornera.android.location.geofencing;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization also requires the LocationResult and every list element to be serializable.
 */
public class GeofenceEvent implements Serializable
{

  private final int type;
  private final com.nornera.android.models.LocationData2 locationResult;
  /**
   * The request id selects which GeofenceTransitionCallback GeofenceEventReceiver notifies.
   */
  private final String requestId;
  private final List<SimpleGeofence> geofences;

  public GeofenceEvent(int type, com.nornera.android.models.LocationData2 locationResult, String requestId,
               List<SimpleGeofence> geofences)
  {
    this.type = type;
    this.locationResult = locationResult;
    this.requestId = requestId;
    // The list is stored as passed, not copied, so later changes made through the caller's
    // reference show in this event.
    this.geofences = geofences;
  }

  public int getType()
  {
    return type;
  }

  public com.nornera.android.models.LocationData2 getLocationResult()
  {
    return locationResult;
  }

  public final String getRequestId()
  {
    return requestId;
  }

  public List<SimpleGeofence> getGeofences()
  {
    return geofences;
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

    GeofenceEvent that = (GeofenceEvent) o;

    // The int type is compared first, so events of different types are told apart without calling
    // equals on the other fields.
    if (type != that.type)
    {
      return false;
    }
    else if (locationResult != null ? !locationResult.equals(that.locationResult) : that.locationResult != null)
    {
      return false;
    }
    else if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null)
    {
      return false;
    }
    // Lists compare by element order, so the same geofences in another order make the events
    // unequal.
    return geofences != null ? geofences.equals(that.geofences) : that.geofences == null;
  }

  @Override
  public int hashCode()
  {
    // Each null field adds 0, so type 2 with all else null gives 2·31·31·31 = 59582.
    int result = type;
    result = 31 * result + (locationResult != null ? locationResult.hashCode() : 0);
    result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
    result = 31 * result + (geofences != null ? geofences.hashCode() : 0);
    return result;
  }
}
