package com.nornera.android.private_;

/**
 * The call needs credentials the app did not give or the backend refused.
 */
public class AuthorizationException extends ServiceException
{
    public AuthorizationException(String message)
    {
        super(message);
    }

    public AuthorizationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
