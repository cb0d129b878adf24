package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.NorneRaOptions;

/**
 * The app's credentials for ads and location: the key the app started the SDK with, or else the
 * ads key stored in its NorneRaOptions.
 */
public class DefaultCommunicator extends AuthToken
{
    public DefaultCommunicator(Context context)
    {
        this(context, NorneRaOptions.getInstance(context).getAdsKey());
    }

    public DefaultCommunicator(Context context, String key)
    {
        super(key, null);
    }
}
