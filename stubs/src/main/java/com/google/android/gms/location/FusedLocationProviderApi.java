/*
 * Stand-in for Google Play services (com.google.android.gms). The real client library only talks
 * to the Play services app on a device, which neither a test run nor this build has; this
 * stand-in holds just the members the SDK calls and lets that code run.
 * Location updates come from Android's own LocationManager (a Robolectric test sets its fixes with
 * ShadowLocationManager); PRIORITY_NO_POWER listens on the passive provider, which gets the fixes
 * of every provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi
{
    private final Map<LocationListener, android.location.LocationListener> requests = new HashMap<>();

    /** A listener asked for again replaces its earlier request. */
    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                                     final LocationListener listener, Looper looper)
    {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                listener.onLocationChanged(location);
            }
        };
        String provider = request.priority == LocationRequest.PRIORITY_NO_POWER
                ? LocationManager.PASSIVE_PROVIDER : LocationManager.GPS_PROVIDER;
        locationManager(client).requestLocationUpdates(provider, 0, 0, platformListener, looper);
        requests.put(listener, platformListener);
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener)
    {
        android.location.LocationListener platformListener = requests.remove(listener);
        if (platformListener != null)
        {
            locationManager(client).removeUpdates(platformListener);
        }
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    private static LocationManager locationManager(GoogleApiClient client)
    {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
