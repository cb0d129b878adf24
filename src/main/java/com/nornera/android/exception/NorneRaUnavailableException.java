package com.nornera.android.exception;

import com.nornera.android.core.exception.NorneRaAPIException;

/**
 * The SDK could not serve the call.
 */
public class NorneRaUnavailableException extends NorneRaAPIException
{
    public NorneRaUnavailableException(String message)
    {
        super(message);
    }
}
