package com.nornera.android.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.util.Validator;

/**
 * Whether the device has a network connection (needs ACCESS_NETWORK_STATE).
 */
public final class ConnectionChecker
{
    private ConnectionChecker()
    {
    }

    public static boolean isConnected(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null || !Validator.isPermissionEnabled(context, android.Manifest.permission.ACCESS_NETWORK_STATE))
        {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
