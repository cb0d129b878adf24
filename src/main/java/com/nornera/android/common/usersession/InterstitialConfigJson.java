package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class InterstitialConfigJson
{
    public static JSONObject toJson(RangeData rangeData) throws InvalidMappingException
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sess_upd_inter", rangeData.lowerBound);
            jsonObject.put("app_open_inter", rangeData.upperBound);
            return jsonObject;
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Fills target in place. A key that is missing or JSON null leaves the matching field as it
     * was. A value that getLong cannot read as a number raises InvalidMappingException, and a field
     * assigned before the failure stays changed.
     */
    public static void fromJson(RangeData target, JSONObject jsonObject) throws InvalidMappingException
    {
        try
        {
            if (!jsonObject.isNull("sess_upd_inter"))
            {
                target.lowerBound = jsonObject.getLong("sess_upd_inter");
            }
            if (!jsonObject.isNull("app_open_inter"))
            {
                target.upperBound = jsonObject.getLong("app_open_inter");
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
