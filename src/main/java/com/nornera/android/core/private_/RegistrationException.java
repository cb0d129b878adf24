package com.nornera.android.core.private_;

/**
 * The app has not registered the id a service requires.
 */
public class RegistrationException extends SdkException
{
    public RegistrationException(String message)
    {
        super(message);
    }
}
