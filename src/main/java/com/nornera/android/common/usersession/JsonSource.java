package com.nornera.android.common.usersession;

import android.support.annotation.Nullable;

import org.json.JSONObject;

import java.util.Map;

/**
 * A remote configuration as the server sent it: its timestamp and one JSON object per SDK.
 */
public class JsonSource
{
    private final long timestamp;

    private final Map<String, JSONObject> configs;

    public JsonSource(long timestamp, Map<String, JSONObject> configs)
    {
        this.timestamp = timestamp;
        this.configs = configs;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public Map<String, JSONObject> getConfigs()
    {
        return configs;
    }

    @Nullable
    public JSONObject getJSONObject(String sdk)
    {
        return configs.get(sdk);
    }
}
