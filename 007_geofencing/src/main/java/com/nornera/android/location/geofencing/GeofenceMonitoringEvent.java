/*
 * Carries one geofence monitoring event through processing. The source type is fixed at
 * construction, and the location, triggering geofence ids, transition and timestamp are filled in
 * afterwards through setters. The fields are package-private, so classes in this package read them
 * directly. equals and hashCode cover all six fields, while toString shows a readable source name
 * and leaves out the timestamp.
 */
package com.nornera.android.location.geofencing;

import android.location.Location;

import java.util.Collection;

public class GeofenceMonitoringEvent
{

  /**
   * Source codes are 1, 2, 4 and 8; only these have a name in getEventName.
   */
  final int eventType;

  com.nornera.android.models.LocationResult locationResult;
  /**
   * When null, every monitored geofence is classified against the location; otherwise only these
   * ids are checked, using transitionEvent.
   */
  Collection<String> triggeringGeofences;
  Location location;

  /**
   * Written only through setTimestamp and read only by equals and hashCode.
   */
  long timestamp;
  /**
   * Transition codes as classified: 1 enter, 2 exit, 4 dwell.
   */
  int transitionEvent;

  public GeofenceMonitoringEvent(int eventType)
  {
    this.eventType = eventType;
  }

  public String getEventName()
  {
    switch (eventType)
    {
      case 1:
        return "Polling alarm";
      case 2:
        return "Expiration alarm";
      case 4:
        return "Google Geofencing API";
      case 8:
        return "New Geofences";
      default:
        // toString then prints "null" as the id.
        return null;
    }
  }

  public Collection<String> getTriggeringGeofences()
  {
    return triggeringGeofences;
  }

  public Location getLocation()
  {
    return location;
  }

  public int getTransitionEvent()
  {
    return transitionEvent;
  }

  public void setLocationResult(com.nornera.android.models.LocationResult locationResult)
  {
    this.locationResult = locationResult;
  }

  public void setTriggeringGeofences(Collection<String> triggeringGeofences)
  {
    this.triggeringGeofences = triggeringGeofences;
  }

  public void setLocation(Location location)
  {
    this.location = location;
  }

  public void setTransitionEvent(int transitionEvent)
  {
    this.transitionEvent = transitionEvent;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  @Override
  public String toString()
  {
    final StringBuilder sb = new StringBuilder("GeofenceMonitoringEvent{");
    sb.append("id=").append(getEventName());
    sb.append(", locationResult=").append(locationResult);
    sb.append(", triggeringGeofences=").append(triggeringGeofences);
    sb.append(", location=").append(location);
    sb.append(", transitionEvent=").append(transitionEvent);
    sb.append('}');
    return sb.toString();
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

    GeofenceMonitoringEvent that = (GeofenceMonitoringEvent) o;

    if (eventType != that.eventType)
    {
      return false;
    }
    if (transitionEvent != that.transitionEvent)
    {
      return false;
    }
    if (timestamp != that.timestamp)
    {
      return false;
    }
    if (locationResult != null ? !locationResult.equals(that.locationResult) : that.locationResult != null)
    {
      return false;
    }
    if (triggeringGeofences != null ? !triggeringGeofences.equals(that.triggeringGeofences) : that.triggeringGeofences != null)
    {
      return false;
    }
    return location != null ? location.equals(that.location) : that.location == null;
  }

  @Override
  public int hashCode()
  {
    int result = eventType;
    result = 31 * result + (locationResult != null ? locationResult.hashCode() : 0);
    result = 31 * result + (triggeringGeofences != null ? triggeringGeofences.hashCode() : 0);
    result = 31 * result + (location != null ? location.hashCode() : 0);
    result = 31 * result + transitionEvent;
    // Folds the 64-bit timestamp into 32 bits by XOR-ing its high half with its low half.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }

}
