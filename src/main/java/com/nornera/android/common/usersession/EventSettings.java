package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The JSON form of an {@link EventsConfig}, read and written by {@link ConfigJsonMapper}. Fields
 * left null take the config's defaults.
 */
public class EventSettings implements JsonSerializable
{
    Integer maxEvents;
    Long timeWindow;
    Long minInterval;
    Integer batchSize;
    Long retryDelay;
    Integer retryCount;
    Long expiryTime;
    Boolean reportEnabled;
    Map<String, EventPolicy> policies;
    Boolean collectEnabled;
    Boolean forceEnabled;

    public EventSettings()
    {
    }

    public EventSettings(EventsConfig config)
    {
        if (config == null)
        {
            return;
        }
        maxEvents = config.getLimitWWANSize();
        timeWindow = config.getTentativeTransmissionsInterval();
        minInterval = config.getMinimumFreeSpaceRequired();
        batchSize = config.getMaxMemorySize();
        retryDelay = config.getMaxFileSize();
        retryCount = config.getMaxDatabaseRows();
        expiryTime = config.getMaxRequestSize();
        reportEnabled = config.isV2Enabled();
        collectEnabled = config.isEnabled();
        forceEnabled = config.isGzipEnabled();
        policies = new HashMap<>();
        for (Map.Entry<String, EventConfig> entry : config.getEventConfigs().entrySet())
        {
            policies.put(entry.getKey(), new EventPolicy(entry.getValue()));
        }
    }

    public EventsConfig snapshot()
    {
        Map<String, EventConfig> eventConfigs = null;
        if (policies != null)
        {
            eventConfigs = new HashMap<>();
            for (Map.Entry<String, EventPolicy> entry : policies.entrySet())
            {
                eventConfigs.put(entry.getKey(), entry.getValue().snapshot());
            }
        }
        return new EventsConfig.Builder()
                .setLimitWWANSize(maxEvents)
                .setTentativeTransmissionsInterval(timeWindow)
                .setMinimumFreeSpaceRequired(minInterval)
                .setMaxMemorySize(batchSize)
                .setMaxFileSize(retryDelay)
                .setMaxDatabaseRows(retryCount)
                .setMaxRequestSize(expiryTime)
                .setV2Enabled(reportEnabled)
                .setEventConfigs(eventConfigs)
                .setEnabled(collectEnabled)
                .setGzipEnabled(forceEnabled)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        ConfigJsonMapper.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        return ConfigJsonMapper.toJson(this);
    }
}
