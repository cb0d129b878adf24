package com.nornera.android.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The location the backend computed from the device's scans, as the service broadcasts it. Its
 * JSON is {"location": {"latitude", "longitude", "accuracy"}}; an answer without "location" means
 * the backend knows no position for those scans.
 */
public class LocationData2 implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Location location;
    private final long timestamp;

    public LocationData2()
    {
        timestamp = System.currentTimeMillis();
    }

    public LocationData2(JSONObject json) throws JSONException
    {
        this();
        JSONObject position = json.optJSONObject("location");
        if (position != null)
        {
            location = new Location(position.getDouble("latitude"), position.getDouble("longitude"),
                    (float) position.optDouble("accuracy", 0), timestamp);
        }
    }

    /**
     * A position the device itself reported (e.g. the one that triggered a geofence).
     */
    public LocationData2(android.location.Location fix)
    {
        timestamp = fix.getTime();
        location = new Location(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), timestamp);
    }

    public boolean hasLocation()
    {
        return location != null;
    }

    public Location getLocation()
    {
        return location;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
