package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How one event type is sent, as the remote configuration gives it: keys priority, enabled,
 * forced, realtime and critical, each optional.
 */
public class EventPolicy implements JsonSerializable
{
    Integer priority;
    Boolean enabled;
    Boolean forced;
    Boolean realTime;
    Boolean critical;

    public EventPolicy()
    {
    }

    public EventPolicy(EventConfig config)
    {
        priority = config.getPriority();
        enabled = config.isEnabled();
        forced = config.isForced();
        realTime = config.isRealTime();
        critical = config.isCritical();
    }

    public EventConfig snapshot()
    {
        return new EventConfig.Builder().setPriority(priority).setEnabled(enabled).setForced(forced)
                .setRealTime(realTime).setCritical(critical).build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            if (!json.isNull("priority")) { priority = json.getInt("priority"); }
            if (!json.isNull("enabled")) { enabled = json.getBoolean("enabled"); }
            if (!json.isNull("forced")) { forced = json.getBoolean("forced"); }
            if (!json.isNull("realtime")) { realTime = json.getBoolean("realtime"); }
            if (!json.isNull("critical")) { critical = json.getBoolean("critical"); }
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
            return new JSONObject().putOpt("priority", priority).putOpt("enabled", enabled)
                    .putOpt("forced", forced).putOpt("realtime", realTime).putOpt("critical", critical);
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
