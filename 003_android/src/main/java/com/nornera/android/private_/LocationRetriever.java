package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.log.Logger;

/**
 * Asks the location service for a fresh position; the service keeps it in LocationStore, where
 * the next ad request's extras find it.
 */
public final class LocationRetriever
{
    private static final String TAG = LogHelper.getTag(LocationRetriever.class);

    private LocationRetriever()
    {
    }

    /**
     * Ads work without a position, so a service that cannot be started is only logged.
     */
    public static void requestLocation(Context context)
    {
        try
        {
            LocationIntents.requestLocation(context, false);
        }
        catch (Throwable t)
        {
            Logger.logError(TAG, t);
        }
    }
}
