/*
 * Stand-in for Google Play services (com.google.android.gms). The real client library only talks
 * to the Play services app on a device, which neither a test run nor this build has; this
 * stand-in holds just the members the SDK calls and lets that code run.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest
{
    final List<Geofence> geofences;
    final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger)
    {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
    }

    public static final class Builder
    {
        private final List<Geofence> geofences = new ArrayList<>();
        private int initialTrigger;

        public Builder addGeofences(List<Geofence> geofences)
        {
            this.geofences.addAll(geofences);
            return this;
        }

        public Builder setInitialTrigger(int initialTrigger)
        {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public GeofencingRequest build()
        {
            return new GeofencingRequest(geofences, initialTrigger);
        }
    }
}
