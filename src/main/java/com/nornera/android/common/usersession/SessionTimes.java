package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON form of a {@link ConfigHandlerConfig}: how often the remote configuration is fetched
 * (self_update_time) and the backoff after a failure (backoff_time), in milliseconds.
 */
public class SessionTimes implements JsonSerializable
{
    Long selfUpdateTime;
    Long backoffTime;

    public SessionTimes()
    {
    }

    public SessionTimes(ConfigHandlerConfig config)
    {
        if (config != null)
        {
            selfUpdateTime = config.getSelfUpdateTime();
            backoffTime = config.getBackoffTime();
        }
    }

    public ConfigHandlerConfig snapshot()
    {
        return new ConfigHandlerConfig(selfUpdateTime, backoffTime);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            if (!json.isNull("self_update_time")) { selfUpdateTime = json.getLong("self_update_time"); }
            if (!json.isNull("backoff_time")) { backoffTime = json.getLong("backoff_time"); }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        try
        {
            return new JSONObject().putOpt("self_update_time", selfUpdateTime).putOpt("backoff_time", backoffTime);
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
