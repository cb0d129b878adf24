package com.nornera.android.location.geofencing;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.nornera.android.models.LocationData2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static helpers over SimpleGeofence collections: position tests, transition masks and request
 * ids.
 */
public final class GeofenceUtils
{
    private GeofenceUtils()
    {
    }

    /**
     * True only when every bit of flag is set in bitmap, so a flag of 0 always matches. For
     * example, bitmap 3 with flag 2 is true, and with flag 6 it is false.
     */
    public static boolean hasFlag(int bitmap, int flag)
    {
        return (bitmap & flag) == flag;
    }

    /**
     * Whether a dispatched state (1 enter, 2 exit, 4 dwell, 8 refresh, 16 remove) is the given
     * transition.
     */
    public static boolean hasTransition(int state, int transition)
    {
        return hasFlag(state, transition);
    }

    /**
     * A point exactly on the radius counts as inside; a result without a position is outside.
     */
    public static boolean isInside(SimpleGeofence geofence, LocationData2 location)
    {
        if(location == null || !location.hasLocation())
        {
            return false;
        }
        float[] distance = new float[1];
        Location.distanceBetween(geofence.latitude, geofence.longitude, location.getLocation().getLatitude(),
                location.getLocation().getLongitude(), distance);
        return geofence.radius >= distance[0];
    }

    /**
     * How often the geofence is reported while the device is inside it (its in poll rate), or
     * checked while outside (its out poll rate). 0 means never.
     */
    public static long getEffectiveDelay(SimpleGeofence geofence, LocationData2 location)
    {
        return isInside(geofence, location) ? geofence.inPollRate : geofence.outPollRate;
    }

    /**
     * The geofences that monitor every bit of the transition, in input order.
     */
    public static Collection<SimpleGeofence> filterByTransition(Collection<SimpleGeofence> geofences, int transition)
    {
        List<SimpleGeofence> matches = new ArrayList<>();
        for(SimpleGeofence geofence : geofences)
        {
            if(hasFlag(geofence.monitoredTransitions, transition))
            {
                matches.add(geofence);
            }
        }
        return matches;
    }

    public static List<String> toRequestIds(List<Geofence> geofences)
    {
        List<String> requestIds = new ArrayList<>();
        for(Geofence geofence : geofences)
        {
            requestIds.add(geofence.getRequestId());
        }
        return requestIds;
    }

    public static List<String> getRequestIds(Collection<SimpleGeofence> geofences)
    {
        List<String> requestIds = new ArrayList<>();
        for(SimpleGeofence geofence : geofences)
        {
            requestIds.add(geofence.geofenceId);
        }
        return requestIds;
    }

    public static List<String> getIdsFromGroup(GeofenceVisits visits)
    {
        return getRequestIds(visits.getGeofences());
    }
}
