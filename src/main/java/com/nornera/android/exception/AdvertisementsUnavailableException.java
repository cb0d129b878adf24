package com.nornera.android.exception;

/**
 * No ad is available for the request.
 */
public class AdvertisementsUnavailableException extends AdvertisementException
{
    public AdvertisementsUnavailableException()
    {
        super("No advertisement available");
    }
}
