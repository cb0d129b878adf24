/*
 * Maps the fields of a PlayServicesInfo to and from a flat JSON object with four snake_case keys.
 * Writing always emits all four keys, and reading applies only the keys that are present and not
 * null.
 */
package com.nornera.android.common.usersession;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.exception.InvalidMappingException;

public final class PlayServicesJson
{

    /////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    /////////////////////////////////////////////////////////////////////////////////////////
    public static JSONObject toJson(PlayServicesInfo source) throws InvalidMappingException
    {
        // JSONException is wrapped in InvalidMappingException, so callers handle one checked type.
        try
        {
            JSONObject result = new JSONObject();
            // The values are primitives, so every key is written even when a flag is false or the
            // version is 0.
            result.put("google_play_services_version", source.googlePlayServicesVersion);
            result.put("has_google_play_ads", source.hasGooglePlayAds);
            result.put("has_google_play_location", source.hasGooglePlayLocation);
            result.put("has_google_play_services", source.hasGooglePlayServices);

            return result;
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(PlayServicesInfo target, JSONObject source) throws InvalidMappingException
    {
        try
        {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the target field unchanged instead of failing.
            if (!source.isNull("google_play_services_version"))
            {
                // getInt throws when the value cannot be coerced to an int, such as a non-numeric
                // string. Any fields already assigned above keep their new values when that
                // happens.
                target.googlePlayServicesVersion = source.getInt("google_play_services_version");
            }
            if (!source.isNull("has_google_play_ads"))
            {
                // getBoolean accepts a boolean or the strings "true" or "false" in any case, and
                // throws for anything else.
                target.hasGooglePlayAds = source.getBoolean("has_google_play_ads");
            }
            if (!source.isNull("has_google_play_location"))
            {
                target.hasGooglePlayLocation = source.getBoolean("has_google_play_location");
            }
            if (!source.isNull("has_google_play_services"))
            {
                target.hasGooglePlayServices = source.getBoolean("has_google_play_services");
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
