/*
 * Stand-in for Google Play services (com.google.android.gms). The real client library only talks
 * to the Play services app on a device, which neither a test run nor this build has; this
 * stand-in holds just the members the SDK calls and lets that code run.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices
{
    public static final Api API = new Api();

    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
