/*
 * Maps each SimpleGeofence to the GeofenceState recorded for it; the database helper fills it from
 * visiting_geofences and iterates it when writing visits back.
 */
package com.nornera.android.location.geofencing;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GeofenceVisits
{
	/**
	 * Keys compare with SimpleGeofence.equals over every field, so two geofences with the same id
	 * but a different radius are separate entries.
	 */
	HashMap<SimpleGeofence, GeofenceState> visits = new HashMap<SimpleGeofence, GeofenceState>();

	GeofenceVisits()
	{

	}

	void putVisit(SimpleGeofence geofence, GeofenceState visit)
	{
		visits.put(geofence, visit);
	}

	int size()
	{
		return visits.size();
	}

	Iterable<? extends Map.Entry<SimpleGeofence, GeofenceState>> getEntries()
	{
		// The returned entry set is a live view of the map, not a snapshot.
		return visits.entrySet();
	}

	Set<SimpleGeofence>  getGeofences()
	{
		return visits.keySet();
	}

	GeofenceState getVisit(SimpleGeofence geofence)
	{
		return visits.get(geofence);
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		GeofenceVisits that = (GeofenceVisits) o;

		return visits != null ? visits.equals(that.visits) : that.visits == null;

	}

	@Override
	public int hashCode()
	{
		return visits != null ? visits.hashCode() : 0;
	}
}
