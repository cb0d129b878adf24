package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.location.LocationIntents;

/**
 * The location part of the SDK's start: the dispatcher that hands the service's locations to the
 * app's listeners, the service in its default mode, and a location when none was asked for lately.
 */
public final class LocationModule
{
    private LocationModule()
    {
    }

    public static void initialize(Context context)
    {
        LocationDispatcher.start(context);
    }

    public static void startScanning(Context context)
    {
        LocationIntents.registerPowerSaving(context);
    }

    public static void startScheduling(Context context)
    {
        LocationDispatcher.requestFreshLocation(context);
    }
}
