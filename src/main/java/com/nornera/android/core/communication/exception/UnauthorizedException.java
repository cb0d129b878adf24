package com.nornera.android.core.communication.exception;

/**
 * The server refused the request's credentials (HTTP 401).
 */
public class UnauthorizedException extends NetworkException
{
    public UnauthorizedException(String message)
    {
        super(message);
    }
}
