package com.nornera.android.private_;

import android.location.Location;

/**
 * Receives a device fix from the GPS scan manager with its time; the fix may be null (time 0) when
 * none is known.
 */
public interface TimedLocationListener
{
    void onLocation(Location location, long timestamp);
}
