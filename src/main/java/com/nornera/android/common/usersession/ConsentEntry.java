/*
 * Holds one consent record (type, status, timestamp and time zone) in mutable fields, and converts
 * it between UserConsentItem, a flat key/value map and JSON. The fields are package-private, and
 * ConsentEntryJson reads and writes them directly. The JSON constructor and parseFromJSON delegate
 * to ConsentEntryJson, and toMap uses the same four keys as the JSON form.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.MapUtils;

import org.json.JSONObject;

public class ConsentEntry implements JsonSerializable
{
    String consentType;
    String consentStatus;
    Long timestamp;
    String timezone;

    public ConsentEntry() {}

    /**
     * Starts from all-null fields, so any key the JSON lacks stays null after parsing.
     */
    public ConsentEntry(JSONObject json) throws InvalidMappingException
    {
        this();
        parseFromJSON(json);
    }

    public ConsentEntry(UserConsentItem item)
    {
        this.consentType = item.getType();
        this.consentStatus = item.getStatus();
        this.timestamp = item.getTimestamp();
        this.timezone = item.getTimeZone();
    }

    /**
     * Passes all four fields to the item builder, whether they are null or not.
     */
    public UserConsentItem toConsentState()
    {
        return new UserConsentItem
                .UserConsentItemBuilder()
                .setType(consentType)
                .setStatus(consentStatus)
                .setTimestamp(timestamp)
                .setTimeZone(timezone)
                .build();
    }

    /**
     * Uses the same keys as ConsentEntryJson, so the map and the JSON form of one entry line up
     * key for key.
     */
    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();

        MapUtils.put(map, "consent_type", consentType);
        MapUtils.put(map, "consent_status", consentStatus);
        MapUtils.put(map, "consent_ts", timestamp);
        MapUtils.put(map, "consent_tz", timezone);

        return map;
    }

    @Override public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        ConsentEntryJson.fromJson(this, json);
    }

    @Override public JSONObject parseToJSON() throws InvalidMappingException
    {
        return ConsentEntryJson.toJson(this);
    }
}
