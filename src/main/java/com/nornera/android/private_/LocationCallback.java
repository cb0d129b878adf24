package com.nornera.android.private_;

import android.os.Bundle;

import com.nornera.android.core.communication.AuthToken;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.listeners.BaseLocationListener;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.Location;
import com.nornera.android.models.LocationData2;

/**
 * What one kind of location request asks of the location dispatcher: which results it accepts,
 * how they reach its listener, the service mode it needs while the listener stays registered, and
 * the client the service computes the location for.
 */
public interface LocationCallback<T extends BaseLocationListener>
{
    /**
     * The error the listener gets for this result, or null when it gets the location.
     */
    LocationError validate(LocationData2 location, ErrorMessage errorMessage);

    void onLocation(T listener, LocationData2 result, ErrorMessage errorMessage, Location location);

    void onError(T listener, LocationError error, ErrorMessage errorMessage);

    LocationMode getPriority();

    /**
     * Extras for the service when this request sets its mode, or null.
     */
    Bundle getExtras();

    AuthToken getClientIdentification();
}
