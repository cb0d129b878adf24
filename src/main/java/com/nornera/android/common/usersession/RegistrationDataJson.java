package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the consent state and ad tracking flag of a stored {@link RegistrationData};
 * RegistrationData handles the properties itself.
 */
public final class RegistrationDataJson
{
    private RegistrationDataJson()
    {
    }

    public static void fromJson(RegistrationData target, JSONObject json) throws InvalidMappingException
    {
        try
        {
            target.consentState = json.isNull("consent_state") ? null : json.getString("consent_state");
            target.adTrackingEnabled = json.optBoolean("ad_tracking_enabled", false);
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static JSONObject toJson(RegistrationData source) throws InvalidMappingException
    {
        try
        {
            return new JSONObject().putOpt("consent_state", source.consentState)
                    .put("ad_tracking_enabled", source.adTrackingEnabled);
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
