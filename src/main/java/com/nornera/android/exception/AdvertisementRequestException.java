package com.nornera.android.exception;

/**
 * The ad request itself was invalid.
 */
public class AdvertisementRequestException extends AdvertisementException
{
    public AdvertisementRequestException(String message)
    {
        super(message);
    }

    public AdvertisementRequestException(String message, Exception cause)
    {
        super(message, cause);
    }
}
