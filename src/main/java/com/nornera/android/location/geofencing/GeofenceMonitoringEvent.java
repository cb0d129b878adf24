/*
 * Holds one geofence monitoring event: an integer event-type code, plus an optional location,
 * transition code, the ids of the triggering geofences and a timestamp, filled in through setters
 * after construction.
 */
package com.nornera.android.location.geofencing;

import android.location.Location;

import com.nornera.android.models.LocationData2;

import java.util.Collection;

public class GeofenceMonitoringEvent
{
	final int eventType;
	LocationData2 locationData;
	int transitionEvent;
	Location location;
	Collection<String> triggeringGeofences;
	long timestamp;

	GeofenceMonitoringEvent(int eventType)
	{
		this.eventType = eventType;
	}

	public String getEventName()
	{
		// The codes are powers of two (1, 2, 4, 8); any other value, including a combination such
		// as 3, has no name and returns null.
		switch(eventType)
		{
			case 1:
			{
				return "Polling alarm";
			}
			case 2:
			{
				return "Expiration alarm";
			}
			case 4:
			{
				return "Google Geofencing API";
			}
			case 8:
			{
				return "New Geofences";
			}
			default:
			{
				return null;
			}
		}
	}

	public void setTriggeringGeofences(Collection<String> triggeringGeofences)
	{
		this.triggeringGeofences = triggeringGeofences;
	}

	public void setLocation(Location location)
	{
		this.location = location;
		// Setting the location also builds a LocationData2 from it, so the two fields always
		// describe the same fix.
		this.locationData = new LocationData2(location);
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
		return "GeofenceMonitoringEvent{" +
				"id=" + getEventName() +
				", locationResult=" + locationData +
				", triggeringGeofences=" + triggeringGeofences +
				", location=" + location +
				", transitionEvent=" + transitionEvent +
				'}';
	}
}
