/*
 * Stand-in for Google Play services (com.google.android.gms). The real client library only talks
 * to the Play services app on a device, which neither a test run nor this build has; this
 * stand-in holds just the members the SDK calls and lets that code run.
 * Geofences are kept here, by request id; nothing watches them (no transition is raised by the
 * stand-in). GeofencingEvent.fromIntent reports only geofences that are registered here: a test
 * fires a transition by sending the SDK's geofence intent itself (extras in GeofencingEvent).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi
{
    private static final Map<String, Geofence> registered = new HashMap<>();

    /** A geofence added again under the same request id replaces the earlier one. */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent)
    {
        synchronized (registered)
        {
            for (Geofence geofence : request.geofences)
            {
                registered.put(geofence.getRequestId(), geofence);
            }
        }
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds)
    {
        synchronized (registered)
        {
            registered.keySet().removeAll(requestIds);
        }
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    static Geofence getRegistered(String requestId)
    {
        synchronized (registered)
        {
            return registered.get(requestId);
        }
    }
}
