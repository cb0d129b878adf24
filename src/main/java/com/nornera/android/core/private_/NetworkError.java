package com.nornera.android.core.private_;

/**
 * The request got no answer: the connection failed or timed out.
 */
public class NetworkError extends RetryableError
{
    public NetworkError(String message, Throwable cause)
    {
        super(message, cause);
    }
}
