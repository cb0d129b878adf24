package com.nornera.android.exception;

import com.nornera.android.core.exception.NorneRaAPIException;

/**
 * The device runs an Android version the SDK does not support.
 */
public class InvalidAndroidSDKVersion extends NorneRaAPIException
{
    public InvalidAndroidSDKVersion(String message)
    {
        super(message);
    }
}
