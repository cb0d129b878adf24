package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.communication.util.NetworkAccessTools;

/**
 * Whether the device has a network to send requests through.
 */
public class NetworkStatus
{
    private final Context context;

    public NetworkStatus(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public boolean isAvailable()
    {
        return NetworkAccessTools.isNetworkAvailable(context);
    }
}
