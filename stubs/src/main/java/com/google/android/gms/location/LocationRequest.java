/*
 * Stand-in for Google Play services (com.google.android.gms). The real client library only talks
 * to the Play services app on a device, which neither a test run nor this build has; this
 * stand-in holds just the members the SDK calls and lets that code run.
 */
package com.google.android.gms.location;

public final class LocationRequest
{
    /** Only the fixes other apps ask for: Android's passive provider. */
    public static final int PRIORITY_NO_POWER = 105;

    int priority;

    public static LocationRequest create()
    {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority)
    {
        this.priority = priority;
        return this;
    }
}
