package com.nornera.android.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.location.listeners.LocationCallback;
import com.nornera.android.log.Logger;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData2;

/**
 * Asks the location service for a fresh position: for the ads, which find it in LocationStore,
 * or for an SDK part that waits for it (geofencing), which gets the next position the service
 * broadcasts.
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

    /**
     * As LocationDispatcher does for the app: the service is given the request's client
     * identification and asked for a location, and the next location it broadcasts goes to the
     * request, which hands it to the callback or reports its error.
     *
     * @param clientId who asks, for the log
     */
    public static void requestLocation(Context context, final LocationCallback callback,
                                       final LocationRequestConfig request, String clientId)
    {
        final Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                appContext.unregisterReceiver(this);
                LocationData2 location = (LocationData2) intent.getSerializableExtra("com.nornera.android.JT5FZJGG2BM5JURSRT09");
                ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("com.nornera.android.N1FMO84AFN32KKZKQVWH");
                LocationError error = request.validate(location, errorMessage);
                if (error != null)
                {
                    request.onError(callback, error, errorMessage);
                }
                else
                {
                    request.onLocation(callback, location, errorMessage, location.getLocation());
                }
            }
        };
        IntentFilter filter = new IntentFilter(LocationIntents.getLocationAction(appContext));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            appContext.registerReceiver(receiver, filter);
        }
        LogHelper.logDebug(TAG, "Location requested by " + clientId);
        try
        {
            LocationIntents.sendWifiUnavailable(appContext, request.getClientIdentification());
            LocationIntents.requestLocation(appContext, false);
        }
        catch (Throwable t)
        {
            appContext.unregisterReceiver(receiver);
            Logger.logError(TAG, t);
            request.onError(callback, LocationError.INTERNAL_ERROR, new ErrorMessage());
        }
    }
}
