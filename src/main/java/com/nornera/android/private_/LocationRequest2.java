package com.nornera.android.private_;

import android.os.Bundle;

import com.nornera.android.core.communication.AuthToken;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.Location;
import com.nornera.android.models.LocationData2;
import com.nornera.android.models.MessageInfo;

/**
 * A location request of the app (NorneRa.requestLocation): the listener gets, on the main thread,
 * each position the service computed, or the error when the service failed or found no position.
 * Computed for the app's client id; it needs no mode of its own.
 */
public class LocationRequest2 implements LocationCallback<LocationListener>
{
    @Override
    public LocationError validate(LocationData2 location, ErrorMessage errorMessage)
    {
        MessageInfo service = errorMessage != null ? errorMessage.get(MessageInfo.MessageSource.UBEE_SERVICE) : null;
        if (location == null || service == null || !service.isSuccessful())
        {
            return LocationError.INTERNAL_ERROR;
        }
        if (!location.hasLocation())
        {
            return LocationError.LOCATION_UNAVAILABLE;
        }
        return null;
    }

    @Override
    public void onLocation(final LocationListener listener, LocationData2 result, ErrorMessage errorMessage, final Location location)
    {
        MainThreadRunner.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onLocationChanged(location);
            }
        });
    }

    @Override
    public void onError(final LocationListener listener, final LocationError error, ErrorMessage errorMessage)
    {
        MainThreadRunner.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onLocationError(error);
            }
        });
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
