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

    /**
     * The last stored position, or null when none was stored.
     */
    public static Location getLastLocation(Context context)
    {
        SharedPreferencesManager.Entry entry = SharedPreferencesManager.getInstance(context).getEntry(ENTRY);
        if (!entry.contains("latitude"))
        {
            return null;
        }
        return new Location(entry.getDouble("latitude", 0), entry.getDouble("longitude", 0),
                entry.getFloat("accuracy", 0), entry.getLong("timestamp", 0));
    }
}
