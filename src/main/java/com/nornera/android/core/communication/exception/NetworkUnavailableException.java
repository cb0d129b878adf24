package com.nornera.android.core.communication.exception;

/**
 * The device has no network to send a request through.
 */
public class NetworkUnavailableException extends NetworkException
{
    public NetworkUnavailableException()
    {
        super("No network available");
    }
}
