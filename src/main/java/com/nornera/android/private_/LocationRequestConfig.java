package com.nornera.android.private_;

import android.os.Bundle;

import com.nornera.android.core.communication.AuthToken;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.listeners.LocationCallback;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.Location;
import com.nornera.android.models.LocationData2;

/**
 * A location request of the SDK itself (geofencing): the callback gets the result the service
 * computed, on the thread it arrives on, or the error when the service failed or found no
 * position. Computed for the app's client id, in the mode the service already runs.
 */
public class LocationRequestConfig implements com.nornera.android.private_.LocationCallback<LocationCallback>
{
    /**
     * Accepts what the app's own request (LocationRequest2) accepts.
     */
    @Override
    public LocationError validate(LocationData2 location, ErrorMessage errorMessage)
    {
        return new LocationRequest2().validate(location, errorMessage);
    }

    @Override
    public void onLocation(LocationCallback listener, LocationData2 result, ErrorMessage errorMessage, Location location)
    {
        listener.onResult(result, errorMessage);
    }

    @Override
    public void onError(LocationCallback listener, LocationError error, ErrorMessage errorMessage)
    {
        listener.onError(error, errorMessage);
    }

    @Override
    public LocationMode getPriority()
    {
        return LocationMode.POWER_SAVING;
    }

    @Override
    public Bundle getExtras()
    {
        return null;
    }

    @Override
    public AuthToken getClientIdentification()
    {
        return ServiceLocator.getCommunicator(ContextHolder.getContext());
    }
}
