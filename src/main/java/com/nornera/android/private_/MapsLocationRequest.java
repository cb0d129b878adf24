package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.core.communication.AuthToken;
import com.nornera.android.core.communication.DefaultCommunicator;

/**
 * A location request for the app's maps (NorneRa.requestMapsLocation): computed for the maps key
 * the app set in NorneRaOptions, and while it listens for updates the service works in FINE mode.
 */
public class MapsLocationRequest extends LocationRequest2
{
    @Override
    public LocationMode getPriority()
    {
        return LocationMode.FINE;
    }

    @Override
    public AuthToken getClientIdentification()
    {
        Context context = ContextHolder.getContext();
        return new DefaultCommunicator(context, ServiceLocator.getDefaultModels(context).getId());
    }
}
