/*
 * Stand-in for Google Play services (com.google.android.gms). The real client library only talks
 * to the Play services app on a device, which neither a test run nor this build has; this
 * stand-in holds just the members the SDK calls and lets that code run.
 */
package com.google.android.gms.common.api;

public final class Status
{
    public static final int SUCCESS = 0;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage)
    {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess()
    {
        return statusCode == SUCCESS;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }
}
