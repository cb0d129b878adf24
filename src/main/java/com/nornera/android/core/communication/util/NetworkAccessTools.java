package com.nornera.android.core.communication.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.communication.exception.NetworkUnavailableException;

/**
 * Questions about the device's network, asked of the ConnectivityManager.
 */
public final class NetworkAccessTools
{
    private NetworkAccessTools()
    {
    }

    public static NetworkInfo getActiveNetworkInfo(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static void validateNetworkAvailable(Context context) throws NetworkUnavailableException
    {
        if (!isNetworkAvailable(context))
        {
            throw new NetworkUnavailableException();
        }
    }

    public static boolean isConnectedViaWifi(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
