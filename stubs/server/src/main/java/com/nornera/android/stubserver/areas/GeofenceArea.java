/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver.areas;

import com.nornera.android.stubserver.Area;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.Routes;
import com.nornera.android.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * The geofences path: takes {"categories": [...], "latitude", "longitude"} and answers, from
 * data/geofences/geofences.json, the geofences ("micro") of those categories that lie within the
 * data's area radius of the location, the area itself around the location ("macro", with the
 * data's ttl) and the data's "sleep".
 */
public class GeofenceArea implements Area
{
    @Override
    public void register(Routes routes)
    {
        routes.post("geofences", exchange ->
        {
            JSONObject request = new JSONObject(exchange.bodyText());
            double lat = request.getDouble("latitude");
            double lng = request.getDouble("longitude");
            Set<String> categories = new HashSet<>();
            JSONArray requested = request.getJSONArray("categories");
            for (int i = 0; i < requested.length(); i++)
            {
                categories.add(requested.getString(i));
            }

            JSONObject data = new JSONObject(new String(
                    Files.readAllBytes(StubServer.dataFile("geofences/geofences.json")), StandardCharsets.UTF_8));
            JSONObject area = data.getJSONObject("area");
            JSONArray micro = new JSONArray();
            JSONArray geofences = data.getJSONArray("geofences");
            for (int i = 0; i < geofences.length(); i++)
            {
                JSONObject geofence = geofences.getJSONObject(i);
                if (categories.contains(geofence.getString("category"))
                        && distance(lat, lng, geofence.getDouble("lat"), geofence.getDouble("lng")) <= area.getDouble("radius"))
                {
                    micro.put(geofence);
                }
            }
            JSONObject macro = new JSONObject().put("id", "area").put("lat", lat).put("lng", lng)
                    .put("radius", area.getDouble("radius")).put("ttl", area.getLong("ttl"));
            return Reply.json(new JSONObject().put("micro", micro).put("macro", macro)
                    .put("sleep", data.getLong("sleep")).toString());
        });
    }

    /**
     * Meters between two points (haversine).
     */
    private static double distance(double lat1, double lng1, double lat2, double lng2)
    {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
