package com.nornera.android.engagement;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.SdkException;

/**
 * Result of a device registration request.
 */
public class RegisterDeviceResult
{
    /**
     * Error returned when the registration fails
     */
    @VisibleForTesting
    public SdkException exception;

    public RegisterDeviceResult( SdkException exception )
    {
        this.exception = exception;
    }

    public RegisterDeviceResult()
    {
    }

    /**
     * Check if the registration was successful
     *
     * @return True if successful
     */
    public boolean isSuccess()
    {
        // Success means only that exception is null; passing null to the one-argument constructor
        // also yields a successful result.
        return exception == null;
    }
}
