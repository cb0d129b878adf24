package com.nornera.android.core.private_;

/**
 * A failure that may pass if the request is sent again later (the server's own trouble, 5xx, or
 * the network's).
 */
public class RetryableError extends SendError
{
    public RetryableError(String message)
    {
        super(message);
    }

    public RetryableError(String message, Throwable cause)
    {
        super(message, cause);
    }
}
