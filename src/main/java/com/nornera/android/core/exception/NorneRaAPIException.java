package com.nornera.android.core.exception;

/**
 * An error the SDK reports to the app through its API callbacks.
 */
public class NorneRaAPIException extends NorneRaException
{
    public NorneRaAPIException(String error)
    {
        super(error);
    }

    public NorneRaAPIException(String error, Throwable throwable)
    {
        super(error, throwable);
    }
}
