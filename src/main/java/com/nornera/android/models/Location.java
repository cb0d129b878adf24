package com.nornera.android.models;

import java.io.Serializable;

/**
 * A position of the device as the SDK computed it: latitude and longitude in degrees, accuracy in
 * meters and the time it was computed, in milliseconds since the epoch.
 */
public class Location implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final long timestamp;

    public Location(double latitude, double longitude, float accuracy, long timestamp)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public float getAccuracy()
    {
        return accuracy;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public String toString()
    {
        return "Location{" + latitude + ", " + longitude + ", accuracy=" + accuracy + ", timestamp=" + timestamp + '}';
    }
}
