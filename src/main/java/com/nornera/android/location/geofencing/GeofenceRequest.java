package com.nornera.android.location.geofencing;

import android.content.Context;

import com.nornera.android.models.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * What the geofences path is asked for (AdRequestService.fetchGeofence): the geofences of these
 * categories around this position.
 */
public class GeofenceRequest
{
    private final Location location;
    private final Collection<String> categories;

    public GeofenceRequest(Location location, Collection<String> categories)
    {
        this.location = location;
        this.categories = new ArrayList<>(categories);
    }

    public Location getLocation()
    {
        return location;
    }

    public Collection<String> getCategories()
    {
        return categories;
    }

    public JSONObject toJson(Context context) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("latitude", location.getLatitude());
        json.put("longitude", location.getLongitude());
        json.put("accuracy", location.getAccuracy());
        json.put("categories", new JSONArray(categories));
        return json;
    }
}
