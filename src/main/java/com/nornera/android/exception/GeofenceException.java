package com.nornera.android.exception;

import com.nornera.android.core.exception.NorneRaAPIException;

/**
 * Geofences could not be stored or read.
 */
public class GeofenceException extends NorneRaAPIException
{
    public GeofenceException(String message)
    {
        super(message);
    }

    public GeofenceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
