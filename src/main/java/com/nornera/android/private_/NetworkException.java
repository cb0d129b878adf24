package com.nornera.android.private_;

/**
 * The backend could not be reached.
 */
public class NetworkException extends ServiceException
{
    public NetworkException(String message)
    {
        super(message);
    }

    public NetworkException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
