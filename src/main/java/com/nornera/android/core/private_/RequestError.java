package com.nornera.android.core.private_;

/**
 * Why a request failed (its kinds: SendError, NetworkError, NoNetworkError, RetryableError,
 * UnexpectedError, InvalidResponseException).
 */
public class RequestError extends SdkException
{
    public RequestError(String message)
    {
        super(message);
    }

    public RequestError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RequestError(Throwable cause)
    {
        super(messageOf(cause), cause);
    }
}
