/*
 * Stand-in for Google Play services (com.google.android.gms). The real client library only talks
 * to the Play services app on a device, which neither a test run nor this build has; this
 * stand-in holds just the members the SDK calls and lets that code run.
 * Connecting needs no service here: it succeeds at once.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.TimeUnit;

public class GoogleApiClient
{
    public static final class Builder
    {
        public Builder(Context context)
        {
        }

        public Builder addApi(Api api)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient();
        }
    }

    private volatile boolean connected;

    private GoogleApiClient()
    {
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit)
    {
        connected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public boolean isConnected()
    {
        return connected;
    }
}
