package com.nornera.android.exception;

/**
 * The retail map has no image.
 */
public class RetailMapImageNotFoundException extends RetailMapException
{
    public RetailMapImageNotFoundException(String message)
    {
        super(message);
    }
}
