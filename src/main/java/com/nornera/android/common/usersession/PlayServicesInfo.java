/*
 * Converts Play services availability data between a PlayServicesData value, a JSON object and a
 * flat map of serializable values. Each public static method builds a short-lived PlayServicesInfo
 * from its input, which fills the three flags and the version in package-private fields. It then
 * reads those fields back out in the shape asked for. JSON reading and writing goes through
 * PlayServicesJson, which uses the same fields directly, so the field names and the snake_case
 * keys must be kept in step across both classes.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

public class PlayServicesInfo implements JsonSerializable
{

    /**
     * These four fields are package-private so PlayServicesJson can read and write them directly.
     * When they are filled from JSON, a key that is absent or null leaves the Java default of 0 or
     * false.
     */
    int googlePlayServicesVersion;
    boolean hasGooglePlayAds;
    boolean hasGooglePlayLocation;
    boolean hasGooglePlayServices;

    public PlayServicesInfo()
    {
    }

    /**
     * Runs the no-arg constructor first and then overwrites only the fields that the JSON
     * supplies.
     */
    private PlayServicesInfo(@NonNull JSONObject source) throws InvalidMappingException
    {
        this();
        this.parseFromJSON(source);
    }

    private PlayServicesInfo(@NonNull PlayServicesData playServicesData)
    {
        hasGooglePlayServices = playServicesData.hasGooglePlayServices();
        hasGooglePlayAds = playServicesData.hasGooglePlayAds();
        hasGooglePlayLocation = playServicesData.hasGooglePlayLocation();
        googlePlayServicesVersion = playServicesData.getGooglePlayServicesVersion();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    /////////////////////////////////////////////////////////////////////////////////////////

    public static JSONObject toJson(@NonNull PlayServicesData source) throws InvalidMappingException
    {
        // A JSONException raised while writing reaches the caller as InvalidMappingException.
        return new PlayServicesInfo(source).parseToJSON();
    }

    public static Map<String, Serializable> toMap(@NonNull PlayServicesData source)
    {
        return new PlayServicesInfo(source).buildMap();
    }

    /**
     * Example: {"has_google_play_ads":true} gives version 0, ads true, location false and services
     * false.
     */
    public static PlayServicesData fromJson(JSONObject source) throws InvalidMappingException
    {
        return new PlayServicesInfo(source).toData();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Private methods
    /////////////////////////////////////////////////////////////////////////////////////////

    private Map<String,Serializable> buildMap()
    {
        // Every key is always present because the fields are primitives and autobox to non-null
        // values.
        Map<String,Serializable> map = new HashMap<>();

        map.put("has_google_play_services",hasGooglePlayServices);
        map.put("has_google_play_ads",hasGooglePlayAds);
        map.put("has_google_play_location",hasGooglePlayLocation);
        map.put("google_play_services_version",googlePlayServicesVersion);

        return map;

    }

    private PlayServicesData toData() throws InvalidMappingException
    {

        return new PlayServicesData(googlePlayServicesVersion,hasGooglePlayAds,hasGooglePlayLocation,hasGooglePlayServices);

    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        PlayServicesJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        return PlayServicesJson.toJson(this);
    }
}
