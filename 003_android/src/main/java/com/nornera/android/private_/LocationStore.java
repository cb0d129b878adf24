package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.models.Location;
import com.nornera.android.models.LocationData2;

/**
 * Keeps the last position the service computed in the SDK's preferences store.
 */
public final class LocationStore
{
    private static final String ENTRY = "com.nornera.android.private_.LocationStore";

    private LocationStore()
    {
    }

    /**
     * A result without a position leaves the stored one.
     */
    public static void save(Context context, LocationData2 result)
    {
        if (result == null || !result.hasLocation())
        {
            return;
        }
        Location location = result.getLocation();
        SharedPreferencesManager.getInstance(context).getEntry(ENTRY)
                .put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude())
                .put("accuracy", location.getAccuracy())
                .put("timestamp", location.getTimestamp())
                .commit();
    }
}
