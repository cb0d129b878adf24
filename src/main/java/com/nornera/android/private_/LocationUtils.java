package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData2;

/**
 * The service's record of its recent locations, and the request settings it derives from it and
 * from the SDK config: after threshold_for_location_failures locations in a row without a position,
 * continuous requests slow down to location_interval_after_failures; a request is forced (new scans
 * only) when no position was found within the fine request interval.
 */
public final class LocationUtils
{
    private static int consecutiveFailures;
    private static long lastLocationTime;

    private LocationUtils()
    {
    }

    public static synchronized void processLocation(LocationData2 location, ErrorMessage errorMessage)
    {
        if (location.hasLocation())
        {
            consecutiveFailures = 0;
            lastLocationTime = location.getTimestamp();
        }
        else
        {
            consecutiveFailures++;
        }
    }

    public static synchronized boolean shouldForceRequest(Context context)
    {
        return System.currentTimeMillis() - lastLocationTime > ConfigManager.getLocationConfig(context).getFineLocationRequestInterval();
    }

    /**
     * The interval of continuous location requests, in the modes above POWER_SAVING.
     */
    public static synchronized long beaconOptionFor(Context context, LocationMode mode)
    {
        LocationConfig config = ConfigManager.getLocationConfig(context);
        if (consecutiveFailures >= config.getFailuresThreshold())
        {
            return config.getIntervalAfterFailures();
        }
        return config.getFineLocationRequestInterval();
    }

    /**
     * The interval of the Wi-Fi scans collected in CROWDSOURCING mode.
     */
    public static long wifiOptionFor(Context context, LocationMode mode)
    {
        return ConfigManager.getScanConfig(context).getCoarseLocationScanInterval();
    }

    public static synchronized void clearState()
    {
        consecutiveFailures = 0;
        lastLocationTime = 0;
    }
}
