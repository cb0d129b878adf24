package com.nornera.android.core.private_;

/**
 * A request failure caused by the SDK itself rather than by the network or the server: worth
 * reporting as an SDK error.
 */
public class CriticalSdkException extends RequestError
{
    public CriticalSdkException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
