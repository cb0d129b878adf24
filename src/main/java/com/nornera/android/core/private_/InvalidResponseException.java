package com.nornera.android.core.private_;

/**
 * The server answered with something the request could not read.
 */
public class InvalidResponseException extends CriticalSdkException
{
    public InvalidResponseException(String message)
    {
        super(message, null);
    }
}
