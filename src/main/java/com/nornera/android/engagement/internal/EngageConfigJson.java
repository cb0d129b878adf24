package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.AnalyticsConfigSection;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class with utilities for parsing an EngageConfigHandler from and to JSON.
 */
public final class EngageConfigJson
{

    /**
     * Parses the engagement sections of an EngageConfigHandler into a JSON object.
     */
    public static JSONObject toJson(EngageConfigHandler config) throws InvalidMappingException
    {
        try
        {

            JSONObject jsonObject = new JSONObject();

            // Null sections are left out of the output rather than written as JSON null.
            if (config.enSection != null)
            {
                jsonObject.put("en", config.enSection.parseToJSON());
            }

            if (config.analyticsSection != null)
            {
                jsonObject.put("analytics", config.analyticsSection.parseToJSON());
            }

            return jsonObject;
        }
        catch (JSONException e)
        {
            // JSONException is rethrown as InvalidMappingException so callers handle a single type.
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the engagement sections of a JSON object into an EngageConfigHandler.
     */
    public static void fromJson(EngageConfigHandler handler, JSONObject json) throws InvalidMappingException
    {
        try
        {

            // isNull is true both for a missing key and for JSON null, so an absent section keeps
            // its current value. A non-object value makes getJSONObject throw.
            if (!json.isNull("en"))
            {
                // A fresh section replaces the old one, so values from an earlier parse do not
                // carry over.
                handler.enSection = new AnalyticsConfigSection();
                handler.enSection.parseFromJSON(json.getJSONObject("en"));
            }

            if (!json.isNull("analytics"))
            {
                handler.analyticsSection = new AnalyticsConfigSection();
                handler.analyticsSection.parseFromJSON(json.getJSONObject("analytics"));
            }

        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
