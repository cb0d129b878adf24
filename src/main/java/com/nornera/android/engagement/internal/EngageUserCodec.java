package com.nornera.android.engagement.internal;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.engagement.user.EngageUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored form of the app's user: {"user_id": …}.
 */
public final class EngageUserCodec
{
    private EngageUserCodec()
    {
    }

    public static String encode(EngageUser user) throws InvalidMappingException
    {
        try
        {
            return new JSONObject().putOpt("user_id", user.getUserId()).toString();
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to write user: " + e.getMessage(), e);
        }
    }

    public static EngageUser decode(String data) throws InvalidMappingException
    {
        try
        {
            return new EngageUser(new JSONObject(data).optString("user_id", null));
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to read user: " + e.getMessage(), e);
        }
    }
}
