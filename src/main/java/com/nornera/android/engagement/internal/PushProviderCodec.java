package com.nornera.android.engagement.internal;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.engagement.request.PushProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored form of the push provider: {"push_provider_name": …, "push_provider_token": …}.
 */
public final class PushProviderCodec
{
    private PushProviderCodec()
    {
    }

    public static String encode(PushProvider provider) throws InvalidMappingException
    {
        try
        {
            return new JSONObject()
                    .putOpt("push_provider_name", provider.getName())
                    .putOpt("push_provider_token", provider.getToken())
                    .toString();
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to write push provider: " + e.getMessage(), e);
        }
    }

    public static PushProvider decode(String data) throws InvalidMappingException
    {
        try
        {
            JSONObject json = new JSONObject(data);
            return new PushProvider.Builder()
                    .setName(json.optString("push_provider_name", null))
                    .setToken(json.optString("push_provider_token", null))
                    .build();
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to read push provider: " + e.getMessage(), e);
        }
    }
}
