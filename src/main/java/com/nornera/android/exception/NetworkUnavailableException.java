package com.nornera.android.exception;

import com.nornera.android.core.exception.NorneRaAPIException;

/**
 * The network is unavailable.
 */
public class NetworkUnavailableException extends NorneRaAPIException
{
    public NetworkUnavailableException(String message)
    {
        super(message);
    }

    public NetworkUnavailableException(String message, Exception cause)
    {
        super(message, cause);
    }
}
