package com.nornera.android.core.exception;

/**
 * Wraps an error the code did not expect; {@link NorneRaException#isUnhandledError} tells it apart.
 */
public class NorneRaUnhandledException extends NorneRaException
{
    public NorneRaUnhandledException(Throwable throwable)
    {
        super(throwable);
    }

    public NorneRaUnhandledException(String error, Throwable throwable)
    {
        super(error, throwable);
    }
}
