/*
 * Stand-in for Google Play services (com.google.android.gms). The real client library only talks
 * to the Play services app on a device, which neither a test run nor this build has; this
 * stand-in holds just the members the SDK calls and lets that code run.
 * fromIntent reads the intent it is given. Extras (what a test puts in the SDK's geofence intent):
 *   "com.google.android.gms.location.extra.TRANSITION"         int, Geofence.GEOFENCE_TRANSITION_*
 *   "com.google.android.gms.location.extra.REQUEST_IDS"        String[], the triggering request ids
 *   "com.google.android.gms.location.extra.TRIGGERING_LOCATION" android.location.Location
 *   "com.google.android.gms.location.extra.ERROR_CODE"         int; present means hasError()
 * Only request ids that are registered through GeofencingApi.addGeofences count as triggering.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent
{
    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    private static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.extra.REQUEST_IDS";
    private static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.gms.location.extra.TRIGGERING_LOCATION";
    private static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.extra.ERROR_CODE";

    private final boolean error;
    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(boolean error, int transition, List<Geofence> triggeringGeofences, Location triggeringLocation)
    {
        this.error = error;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    public static GeofencingEvent fromIntent(Intent intent)
    {
        List<Geofence> geofences = new ArrayList<>();
        String[] requestIds = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null)
        {
            for (String requestId : requestIds)
            {
                Geofence geofence = GeofencingApi.getRegistered(requestId);
                if (geofence != null)
                {
                    geofences.add(geofence);
                }
            }
        }
        return new GeofencingEvent(intent.hasExtra(EXTRA_ERROR_CODE), intent.getIntExtra(EXTRA_TRANSITION, -1),
                geofences, (Location) intent.getParcelableExtra(EXTRA_TRIGGERING_LOCATION));
    }

    public boolean hasError()
    {
        return error;
    }

    public int getGeofenceTransition()
    {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences()
    {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation()
    {
        return triggeringLocation;
    }
}
