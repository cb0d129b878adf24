package com.nornera.android.core.exception;

/**
 * A model could not be mapped from or to its JSON form.
 */
public class InvalidMappingException extends NorneRaException
{
    public InvalidMappingException(String error)
    {
        super(error);
    }

    public InvalidMappingException(String error, Throwable throwable)
    {
        super(error, throwable);
    }
}
