package com.nornera.android.core.communication;

import android.content.Context;

/**
 * The app's credentials for ads and location: the key the app started the SDK with (none until
 * then).
 */
public class DefaultCommunicator extends AuthToken
{
    public DefaultCommunicator(Context context)
    {
        this(context, null);
    }

    public DefaultCommunicator(Context context, String key)
    {
        super(key, null);
    }
}
