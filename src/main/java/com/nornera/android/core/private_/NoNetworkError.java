package com.nornera.android.core.private_;

/**
 * The device has no network to send the request through.
 */
public class NoNetworkError extends NetworkError
{
    public NoNetworkError()
    {
        super("No network available", null);
    }
}
