package com.nornera.android.location.geofencing;

/**
 * The visit of one geofence: when it was entered, when it was last reported (entered, dwelled or
 * refreshed) and whether the dwell was reported. Stored in GeofenceDatabaseHelper's
 * visiting_geofences table.
 */
public class GeofenceState
{
    long entryTime;
    long lastUpdate;
    boolean dwelling;

    GeofenceState(long entryTime, long lastUpdate, boolean dwelling)
    {
        this.entryTime = entryTime;
        this.lastUpdate = lastUpdate;
        this.dwelling = dwelling;
    }

}
