package com.nornera.android.private_;

/**
 * The backend did not answer in time.
 */
public class RequestTimeoutException extends NetworkException
{
    public RequestTimeoutException(String message)
    {
        super(message);
    }

    public RequestTimeoutException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
