/*
 * Stand-in for Google Play services (com.google.android.gms). The real client library only talks
 * to the Play services app on a device, which neither a test run nor this build has; this
 * stand-in holds just the members the SDK calls and lets that code run.
 * Play services count as present and up to date.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
    /** The client library version the SDK reports (GooglePlayServicesHelper). */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }
}
