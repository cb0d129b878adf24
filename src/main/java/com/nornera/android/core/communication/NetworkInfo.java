/*
 * Holds an unchanging snapshot of a connection as two strings: the Android connection type number
 * and, for mobile connections only, the subtype number; both stay null when no network is given or
 * it is neither connected nor connecting.
 */
package com.nornera.android.core.communication;

import android.net.ConnectivityManager;

public final class NetworkInfo
{
    private final String connectionType;
    private final String connectionSubtype;

    public NetworkInfo(android.net.NetworkInfo networkInfo)
    {
        String tmpConnectionType = null;
        String tmpConnectionSubtype = null;

        // A null or inactive network leaves both fields null, and a non-mobile network such as
        // Wi-Fi gets a type but a null subtype.
        if(networkInfo != null && networkInfo.isConnectedOrConnecting())
        {
            tmpConnectionType = String.valueOf(networkInfo.getType());
            if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                tmpConnectionSubtype = String.valueOf(networkInfo.getSubtype());
            }
        }

        connectionType = tmpConnectionType;
        connectionSubtype = tmpConnectionSubtype;
    }

    public NetworkInfo(String connectionType, String connectionSubtype)
    {
        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubtype;
    }

    public String getConnectionType()
    {
        return connectionType;
    }

    public String getConnectionSubtype()
    {
        return connectionSubtype;
    }
}
