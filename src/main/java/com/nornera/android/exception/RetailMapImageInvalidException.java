package com.nornera.android.exception;

import com.nornera.android.core.exception.NorneRaAPIException;

/**
 * The retail map image is missing or can not be read.
 */
public class RetailMapImageInvalidException extends NorneRaAPIException
{
    public RetailMapImageInvalidException(String message)
    {
        super(message);
    }

    public RetailMapImageInvalidException(String message, Exception cause)
    {
        super(message, cause);
    }
}
