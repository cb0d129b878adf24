package com.nornera.android.core.communication;

import android.content.Context;

/**
 * Credentials handed to the SDK at run time (the location service's token); none by default.
 */
public class CustomCommunicator extends AuthToken
{
    public CustomCommunicator(Context context)
    {
        super(null, null);
    }
}
