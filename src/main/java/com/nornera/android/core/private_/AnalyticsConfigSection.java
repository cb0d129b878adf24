package com.nornera.android.core.private_;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The JSON form of AnalyticsConfig in the remote config and its stored copy.
 */
public class AnalyticsConfigSection extends JsonableModel
{
    private static final String KEY_EVENTS = "events";
    private static final String KEY_REALTIME_EVENTS = "realtime_events";

    @JsonField(key = "cache_age")
    long cacheAge;

    @JsonField(key = "storage_limit")
    int storageLimit;

    @JsonField(key = "storage_expiration")
    long storageExpiration;

    @JsonField(key = "event_filter_enabled")
    boolean eventFilterEnabled;

    @JsonField(key = "non_consent_storage_limit")
    int nonConsentStorageLimit;

    @JsonField(key = "non_consent_storage_expiration")
    long nonConsentStorageExpiration;

    Set<String> events;

    Set<String> realtimeEvents;

    public AnalyticsConfigSection()
    {
        reset();
    }

    public AnalyticsConfigSection(AnalyticsConfig config)
    {
        this();
        if (config != null)
        {
            cacheAge = config.getCacheAge();
            storageLimit = config.getStorageLimit();
            storageExpiration = config.getStorageExpiration();
            eventFilterEnabled = config.isEventFilterEnabled();
            events = new HashSet<>(config.getEventFilter());
            realtimeEvents = new HashSet<>(config.getRealtimeEvents());
            nonConsentStorageLimit = config.getNonConsentSettings().getStorageLimit();
            nonConsentStorageExpiration = config.getNonConsentSettings().getStorageExpiration();
        }
    }

    public void reset()
    {
        cacheAge = AnalyticsConfig.DEFAULT_CACHE_AGE;
        storageLimit = AnalyticsConfig.DEFAULT_STORAGE_LIMIT;
        storageExpiration = AnalyticsConfig.DEFAULT_STORAGE_EXPIRATION;
        eventFilterEnabled = false;
        events = new HashSet<>();
        realtimeEvents = new HashSet<>();
        nonConsentStorageLimit = AnalyticsConfig.DEFAULT_STORAGE_LIMIT;
        nonConsentStorageExpiration = AnalyticsConfig.DEFAULT_STORAGE_EXPIRATION;
    }

    public AnalyticsConfig toConfig()
    {
        return new AnalyticsConfig.Builder()
                .setCacheAge(cacheAge)
                .setStorageLimit(storageLimit)
                .setStorageExpiration(storageExpiration)
                .setEventFilterEnabled(eventFilterEnabled)
                .setEventFilter(events)
                .setRealtimeEvents(realtimeEvents)
                .setNonConsentStorage(nonConsentStorageLimit, nonConsentStorageExpiration)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);
        try
        {
            if (json.has(KEY_EVENTS))
            {
                events = toSet(json.getJSONArray(KEY_EVENTS));
            }
            if (json.has(KEY_REALTIME_EVENTS))
            {
                realtimeEvents = toSet(json.getJSONArray(KEY_REALTIME_EVENTS));
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        JSONObject json = super.parseToJSON();
        try
        {
            json.put(KEY_EVENTS, new JSONArray(events));
            json.put(KEY_REALTIME_EVENTS, new JSONArray(realtimeEvents));
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to write json: " + e.getMessage(), e);
        }
        return json;
    }

    private static Set<String> toSet(JSONArray array) throws JSONException
    {
        Set<String> values = new HashSet<>();
        for (int i = 0; i < array.length(); i++)
        {
            values.add(array.getString(i));
        }
        return values;
    }
}
