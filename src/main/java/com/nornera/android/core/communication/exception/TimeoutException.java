package com.nornera.android.core.communication.exception;

/**
 * A request's connect or read timed out.
 */
public class TimeoutException extends NetworkException
{
    public TimeoutException(String message, String url, Throwable cause)
    {
        super(message, url, cause);
    }
}
