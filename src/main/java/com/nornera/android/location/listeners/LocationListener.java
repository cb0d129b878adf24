package com.nornera.android.location.listeners;

import com.nornera.android.location.LocationError;
import com.nornera.android.models.Location;

/**
 * Receives, on the main thread, the locations requested through NorneRa, or why none was given.
 */
public interface LocationListener extends BaseLocationListener
{
    void onLocationChanged(Location location);

    void onLocationError(LocationError error);
}
