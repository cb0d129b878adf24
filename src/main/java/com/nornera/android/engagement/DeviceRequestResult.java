package com.nornera.android.engagement;

import com.nornera.android.core.private_.SdkException;

/**
 * Class that contains the response of the request
 */
public class DeviceRequestResult
{

    /**
     * Error returned when the request fails
     */
    public SdkException exception;

    /**
     * Constructor of this class
     *
     * @param exception Error returned when the request fails
     */
    public DeviceRequestResult(SdkException exception)
    {
        this.exception = exception;
    }

    /**
     * Constructor of this class when the request is successful
     */
    public DeviceRequestResult()
    {
    }

    /**
     * Check if the request was successful
     *
     * @return True if successful
     */
    public boolean isSuccess()
    {
        // Success means only that exception is null, so a result built with a null exception also
        // reports success.
        return exception == null;
    }
}
